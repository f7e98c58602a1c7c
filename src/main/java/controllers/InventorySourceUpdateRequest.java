/*
 * Body of an inventory request (see InventoryController), bound by field.
 */
package controllers;

public class InventorySourceUpdateRequest {
    public String indexName;
    public String label;
}
