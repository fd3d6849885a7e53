/*
 * Lets a row's drag handle ask the host to start a drag.
 */
package jp.gartador.hayataro.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
