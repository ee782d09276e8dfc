/*
 * Holds one compile-time int constant, view_tree_view_model_store_owner, for lookups by id.
 */
package app.viewmodel;

public abstract class ViewTreeIds {
    public static final int view_tree_view_model_store_owner = 2131297087;
}
