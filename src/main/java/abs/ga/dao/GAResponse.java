/*
 * Turns the SOAP reply of one named web method into a serializable GAResponse that carries the
 * server's error code and, on success, any parsed data: the web user with its customers,
 * departments and UHF tag filters, plus lockers, unique items and customer products.
 * getDTOFromSoap is the only way a response is built here. It reads the error code first, may
 * replace it with an incompatible-server-version code on login, and parses data only when the code
 * equals CODE_OK. Each child element is handed to the matching type's own getDTOFromSoap, and its
 * result is appended to a list that was attached to the owner just before the loop.
 */
package abs.ga.dao;

import abs.ga.GarmentAssistantApp;
import abs.ga.util.Utils;
import abs.ga.webservices.ErrorCodes;
import abs.ga.webservice.AbstractProgressableAsyncTask;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class GAResponse implements Serializable
{

    /**
     * Holds either the server's EC value or CODE_INCORRECT_SERVER_VERSION; callers read it before
     * trusting any data field.
     */
    private String errorCode;
    /**
     * These stay null unless the code was CODE_OK and the matching element was present, so a null
     * list means "not sent", not "empty".
     */
    private WebUser webUser;
    private ArrayList<UniqueItem> uniqueItems;
    private ArrayList<CustomerProduct> customerProducts;
    private ArrayList<Locker> lockersList;

    /**
     * Returns null when the reply has no element named methodName, so callers must check for null
     * before reading the error code. Any cast or child parse failure is thrown to the caller
     * rather than caught.
     */
    public static GAResponse getDTOFromSoap(SoapObject soapObject, String methodName, Context ctx,
            final AbstractProgressableAsyncTask task) throws Exception
    {
        GAResponse response = null;
        if (soapObject.hasProperty(methodName))
        {
            // The method's element wraps the EC and ABSV attributes and every data element read
            // below.
            SoapObject gaResponse = (SoapObject) soapObject.getProperty(methodName);
            response = new GAResponse();
            String errorCode = Utils.safelyParseStringAttr(gaResponse, "EC");
            String absolVersion = Utils.safelyParseStringAttr(gaResponse, "ABSV");

            // isOK alone decides whether any data is parsed further down.
            boolean isOK = errorCode.equals(ErrorCodes.CODE_OK);
            // True only for a non-OK code that appears in this fixed set. On login, any other
            // non-OK code still goes through the version check. For example,
            // CODE_SERVICE_UNAVAILABLE skips the check and reaches the caller unchanged.
            boolean isErrorDialogNeeded =
                !isOK
                    && (errorCode.equals(ErrorCodes.CODE_SERVICE_UNAVAILABLE) || errorCode.equals(ErrorCodes.CODE_WORKSTATION_WRONG) || errorCode.equals(ErrorCodes.GENERIC_ERROR)
                        || errorCode.equals(ErrorCodes.WEB_USER_PASSWORD_NOT_MATCH) || errorCode.equals(ErrorCodes.WEB_USER_READONLY) || errorCode.equals(ErrorCodes.WEB_USER_NOT_FOUND)
                        || errorCode.equals(ErrorCodes.WEB_USER_NOT_ACTIVE) || errorCode.equals(ErrorCodes.SYSTEM_USER_PASSWORD_NOT_MATCH) || errorCode.equals(ErrorCodes.SYSTEM_USER_INACTIVE));

            // The server version is only checked on login when no known error code was returned
            if ((methodName.equals("loginWebUserAndRetrieveData") && !isErrorDialogNeeded)
                && !GarmentAssistantApp.isABSSoluteVersionCompatible(absolVersion))
            {
                // The return below comes before the data parsing, so this response carries only
                // the version code, with a null web user and null lists, whatever the server sent.
                response.setErrorCode(ErrorCodes.CODE_INCORRECT_SERVER_VERSION);
                return response;
            }
            // Set for every outcome that passed the version check, including error codes, so
            // callers always see the server's code here.
            response.setErrorCode(errorCode);
            if (isOK)
            {
                // RWU is optional even on success; without it the web user stays null, but
                // lockers, items and products are still parsed from their sibling elements.
                if (gaResponse.hasProperty("RWU"))
                {
                    SoapObject resWebUser = (SoapObject) gaResponse.getProperty("RWU");
                    WebUser webUser = new WebUser();
                    webUser.setUsername(Utils.safelyParseStringAttr(resWebUser, "UN"));
                    webUser.setWebUserId(Utils.safelyParseLongAttr(resWebUser, "WI"));
                    webUser.setAccessGarments(Utils.safelyParseBooleanAttr(resWebUser, "A2"));
                    webUser.setAccessNonGarments(Utils.safelyParseBooleanAttr(resWebUser, "A1"));
                    webUser.setAccessSalesItems(Utils.safelyParseBooleanAttr(resWebUser, "A3"));
                    webUser.setAbsSoluteVersion(Utils.safelyParseStringAttr(resWebUser, "AV"));
                    webUser.setLaundryCode(Utils.safelyParseStringAttr(resWebUser, "LC"));
                    webUser.setCustServicePhone(Utils.safelyParseStringAttr(resWebUser, "CP"));
                    webUser.setCustServiceEmail(Utils.safelyParseStringAttr(resWebUser, "CE"));
                    webUser.setAllowRememberCredentials(Utils.safelyParseBooleanAttr(resWebUser, "RC"));
                    webUser.setIdCodeLength(Utils.safelyParseStringAttr(resWebUser, "IL"));
                    webUser.setPlantCode(Utils.safelyParseStringAttr(resWebUser, "PC"));
                    webUser.setPdaSettingsPassword(Utils.safelyParseStringAttr(resWebUser, "SP"));
                    webUser.setTempAssignPoolGarments(Utils.safelyParseBooleanAttr(resWebUser, "TP"));
                    // Stamped with the device clock at parse time, not with a value sent by the
                    // server.
                    webUser.setLastLogonTimestamp(System.currentTimeMillis());

                    response.setWebUser(webUser);

                    if (resWebUser.hasProperty("customersList"))
                    {
                        SoapObject customersList = (SoapObject) resWebUser.getProperty("customersList");
                        int nC = customersList.getPropertyCount();
                        ArrayList<Customer> customers = new ArrayList<Customer>();
                        // The empty list is attached before the loop, so the add calls below
                        // append into it. When customersList is absent, setCustomers is not called
                        // at all.
                        webUser.setCustomers(customers);
                        for (int i = 0; i < nC; i++)
                        {
                            // Each child is cast to SoapObject; a child of another type throws
                            // ClassCastException, and the rest of the parse is abandoned.
                            SoapObject cust = (SoapObject) customersList.getProperty(i);
                            Customer customer = Customer.getDTOFromSoap(cust);
                            webUser.getCustomers().add(customer);
                        }
                    }

                    if (resWebUser.hasProperty("departmentList"))
                    {
                        SoapObject departmentList = (SoapObject) resWebUser.getProperty("departmentList");
                        int nWD = departmentList.getPropertyCount();
                        ArrayList<WebUserDepartment> departments = new ArrayList<WebUserDepartment>();
                        webUser.setDepartments(departments);
                        for (int i = 0; i < nWD; i++)
                        {
                            SoapObject dep = (SoapObject) departmentList.getProperty(i);
                            WebUserDepartment department = WebUserDepartment.getDTOFromSoap(dep);
                            webUser.getDepartments().add(department);
                        }
                    }

                    // Tag filter rules come nested inside the web user element, unlike lockers,
                    // which are a direct child of the response.
                    if (resWebUser.hasProperty("UhfTagReaderConfigurationList"))
                    {
                        SoapObject tagReadersList =
                            (SoapObject) resWebUser.getProperty("UhfTagReaderConfigurationList");
                        int nT = tagReadersList.getPropertyCount();
                        ArrayList<UHFTagFilter> uhfTagFilters = new ArrayList<UHFTagFilter>();
                        webUser.setUhfTagFilters(uhfTagFilters);
                        for (int i = 0; i < nT; i++)
                        {
                            SoapObject tagReader = (SoapObject) tagReadersList.getProperty(i);
                            UHFTagFilter tagFilter = UHFTagFilter.getDTOFromSoap(tagReader);
                            webUser.getUhfTagFilters().add(tagFilter);
                        }
                    }
                }

                // Lockers, unique items and products are read directly from the response element,
                // independent of whether RWU was present.
                if (gaResponse.hasProperty("lockersList"))
                {
                    SoapObject lockers = (SoapObject) gaResponse.getProperty("lockersList");
                    int len = lockers.getPropertyCount();
                    response.setLockersList(new ArrayList<Locker>());
                    for (int i = 0; i < len; i++)
                    {
                        SoapObject lockerSO = (SoapObject) lockers.getProperty(i);
                        Locker locker = Locker.getDTOFromSoap(lockerSO);
                        response.getLockersList().add(locker);
                    }
                }

                if (gaResponse.hasProperty("uiList"))
                {
                    SoapObject soapUIList = (SoapObject) gaResponse.getProperty("uiList");
                    int nP = soapUIList.getPropertyCount();
                    response.setUniqueItems(new ArrayList<UniqueItem>());
                    for (int i = 0; i < nP; i++)
                    {
                        SoapObject uiSO = (SoapObject) soapUIList.getProperty(i);
                        UniqueItem uiItem = UniqueItem.getDTOFromSoap(uiSO);
                        response.getUniqueItems().add(uiItem);
                    }
                }

                if (gaResponse.hasProperty("productsList"))
                {
                    SoapObject soapProductsList = (SoapObject) gaResponse.getProperty("productsList");
                    int nP = soapProductsList.getPropertyCount();
                    response.setCustomerProducts(new ArrayList<CustomerProduct>());
                    for (int i = 0; i < nP; i++)
                    {
                        SoapObject productSO = (SoapObject) soapProductsList.getProperty(i);
                        CustomerProduct customerProduct = CustomerProduct.getDTOFromSoap(productSO);
                        response.getCustomerProducts().add(customerProduct);
                    }
                }

            }
        }
        // Null only when the method element was missing; otherwise the error code is always set.
        return response;
    }

    public String getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(String errorCode)
    {
        this.errorCode = errorCode;
    }

    public WebUser getWebUser()
    {
        return webUser;
    }

    public void setWebUser(WebUser webUser)
    {
        this.webUser = webUser;
    }

    public ArrayList<UniqueItem> getUniqueItems()
    {
        return uniqueItems;
    }

    public void setUniqueItems(ArrayList<UniqueItem> uniqueItems)
    {
        this.uniqueItems = uniqueItems;
    }

    public ArrayList<CustomerProduct> getCustomerProducts()
    {
        return customerProducts;
    }

    public void setCustomerProducts(ArrayList<CustomerProduct> customerProducts)
    {
        this.customerProducts = customerProducts;
    }

    public ArrayList<Locker> getLockersList()
    {
        return lockersList;
    }

    public void setLockersList(ArrayList<Locker> lockersList)
    {
        this.lockersList = lockersList;
    }

}
