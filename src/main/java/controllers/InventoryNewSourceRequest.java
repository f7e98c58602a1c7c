/*
 * Body of an inventory request (see InventoryController), bound by field.
 */
package controllers;

public class InventoryNewSourceRequest {
    public String id;
    public String indexName;
    public String label;
}
