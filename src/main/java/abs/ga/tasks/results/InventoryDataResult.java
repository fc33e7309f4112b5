/*
 * Serializable holder for customer products. The setter copies the caller's list into a new
 * ArrayList, so later edits to that list aren't seen here.
 */
package abs.ga.tasks.results;

import abs.ga.dao.CustomerProduct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InventoryDataResult implements Serializable {
    private ArrayList<CustomerProduct> customerProducts = null;

    public void setCustomerProducts(List<CustomerProduct> customerProducts){
        this.customerProducts = new ArrayList<>();
        this.customerProducts.addAll(customerProducts);
    }
}
