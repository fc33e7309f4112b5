/*
 * Holds one UHF tag filter rule, stored in the UHFTagFilter table and built from the SOAP list
 * nested in the web user element. The rule has a required scan prefix and two optional replacement
 * strings, and it is keyed by the server's filter id.
 */
package abs.ga.dao;

import abs.ga.db.UHFTagFilterDBManager;
import abs.ga.util.Utils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

@DatabaseTable(daoClass=UHFTagFilterDBManager.class, tableName="UHFTagFilter")
public class UHFTagFilter implements Serializable
{

    /**
     * The key column takes its name from this constant, so queries must use it rather than the
     * accessor names.
     */
    public static final String COLUMN_UHF_TAG_FILTER_ID = "UHFTagFilerId";
    /**
     * id=true with no generated id: the value read from the FI attribute is the stored primary
     * key, so the same id from the server maps to the same row.
     */
    @DatabaseField(columnName = COLUMN_UHF_TAG_FILTER_ID, id = true, dataType = DataType.LONG, canBeNull = false)
    private long UHFTagFilerId;
    /**
     * Required column, so saving a filter whose PF attribute parsed to null fails.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.STRING)
    private String scanPrefixFilter;
    /**
     * Nullable, like replaceWith; a rule can be stored without replacement values.
     */
    @DatabaseField(dataType = DataType.STRING)
    private String replacePrefix;
    @DatabaseField(dataType = DataType.STRING)
    private String replaceWith;

    public long getUHFTagFilterId()
    {
        return UHFTagFilerId;
    }

    public void setUHFTagFilterId(long uHFTagFilterId)
    {
        UHFTagFilerId = uHFTagFilterId;
    }

    public String getScanPrefixFilter()
    {
        return scanPrefixFilter;
    }

    public void setScanPrefixFilter(String scanPrefixFilter)
    {
        this.scanPrefixFilter = scanPrefixFilter;
    }

    public String getReplacePrefix()
    {
        return replacePrefix;
    }

    public void setReplacePrefix(String replacePrefix)
    {
        this.replacePrefix = replacePrefix;
    }

    public String getReplaceWith()
    {
        return replaceWith;
    }

    public void setReplaceWith(String replaceWith)
    {
        this.replaceWith = replaceWith;
    }

    /**
     * Reads FI, PF, RP and RW from one element of the tag reader configuration list; any parse
     * exception is thrown to GAResponse.
     */
    public static UHFTagFilter getDTOFromSoap(SoapObject soapObject) throws Exception
    {
        UHFTagFilter tagFilter = new UHFTagFilter();
        tagFilter.setUHFTagFilterId(Utils.safelyParseLongAttr(soapObject, "FI"));
        tagFilter.setScanPrefixFilter(Utils.safelyParseStringAttr(soapObject, "PF"));
        tagFilter.setReplacePrefix(Utils.safelyParseStringAttr(soapObject, "RP"));
        tagFilter.setReplaceWith(Utils.safelyParseStringAttr(soapObject, "RW"));
        return tagFilter;
    }

}
