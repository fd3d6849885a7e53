package jp.gartador.hayataro.edit;

/**
 * An adapter whose rows EditItemTouchCallback moves.
 */
public interface ItemTouchAdapter {

    /**
     * Both positions are adapter positions of the dragged row and the row it moved over.
     */
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
