/*
 * Body of an inventory request (see InventoryController), bound by field.
 */
package controllers;

public class InventorySourceItemUpdateRequest {
    public String remoteId;
    public String label;
    public String detailUrl;
    public String alertUrl;
    public String alertHttpMethod;
}
