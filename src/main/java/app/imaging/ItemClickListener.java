/*
 * Receives the adapter position of a clicked exam row.
 */
package app.imaging;

public interface ItemClickListener {
    void onItemClick(int position);
}
