/*
 * Base RecyclerView holder whose subclasses fill their item view from one DATA value in onBind.
 */
package io.aida.plato.components.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<DATA> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBind(DATA data);


}
