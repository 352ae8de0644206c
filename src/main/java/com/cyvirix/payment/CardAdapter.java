/*
 * Shows a caller-supplied list of saved cards as selectable RecyclerView rows, with the final
 * entry drawn as a "use a card" row instead of a masked number. Selection lives in each CardPojo's
 * isSlected flag inside the list the caller passed in, so the caller sees every change. A row tap
 * clears the flag on every entry, sets it on the tapped one, redraws the list, and then reports
 * through setChecked. The last row reports onAnotherCardClick(true) and a saved card reports
 * onItemClick; long taps report saved cards only.
 */
package com.cyvirix.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvirix.R;
import com.cyvirix.payment.model.CardPojo;
import com.cyvirix.utilities.SetFont;

import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.MyViewHolder> {
    private final Context mContext;
    private final List<CardPojo> cards;
    private final LayoutInflater inflater;
    /**
     * Not final, so setEventListner can swap it. Every call site checks for null, so without a
     * listener events are simply dropped.
     */
    private CardEvent listner;

    public CardAdapter(Context context, List<CardPojo> cards, CardEvent listner) {
        this.mContext = context;
        this.cards = cards;
        this.listner = listner;
        this.inflater = LayoutInflater.from(mContext);
    }

    public void setEventListner(CardEvent listner) {
        this.listner = listner;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.adapter_card_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        CardPojo model = cards.get(position);
        // The last item is the "use another card" entry
        if (position == cards.size() - 1) {
            // With one entry the list holds only this row, so it reads "Use Credit/Debit Card".
            // With three, rows 0 and 1 show masked numbers and row 2 reads "Use Another
            // Credit/Debit Card"; this row never shows the CVV field.
            String text = cards.size() == 1 ?
                    "Use Credit/Debit Card" : "Use Another Credit/Debit Card";
            holder.tv_cardNo.setText(text);
            holder.iv_checkBox.setChecked(model.isSlected);
            holder.ed_cvv.setVisibility(View.GONE);
        } else {
            holder.tv_cardNo.setText(String.format("XXXX-XXXX-XXXX-%s", model.cardDigit));
            holder.iv_checkBox.setChecked(model.isSlected);
            // Only a selected saved card shows its CVV field; unselected ones hide it.
            holder.ed_cvv.setVisibility(model.isSlected ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Picks the listener callback by the same last-row rule that onBindViewHolder uses for its
     * label.
     */
    private void setChecked(int position) {
        CardPojo model = cards.get(position);
        if (position == cards.size() - 1) {
            if (listner != null)
                listner.onAnotherCardClick(true);
        } else if (listner != null) {
            listner.onItemClick(model);
        }
    }

    interface CardEvent {
        void onItemClick(CardPojo pojo);

        void onAnotherCardClick(boolean isEnable);

        void onItemLongClick(CardPojo pojo);
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final CheckBox iv_checkBox;
        private final TextView tv_cardNo;
        private final EditText ed_cvv;

        public MyViewHolder(View view) {
            super(view);
            iv_checkBox = view.findViewById(R.id.iv_checkBox);
            tv_cardNo = view.findViewById(R.id.tv_cardNo);
            ed_cvv = view.findViewById(R.id.ed_cvv);
            SetFont.setfontRagular(ed_cvv, mContext);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            for (CardPojo cardPojo : cards) {
                cardPojo.isSlected = false;
            }
            // Every flag is reset before the tapped one is set, so exactly one entry ends up
            // selected. All rows are then rebound, because any of them may have lost its
            // selection.
            cards.get(pos).isSlected = true;
            notifyDataSetChanged();
            // The rebind runs on the next layout pass, so the checkbox still holds its state from
            // the last bind. The listener therefore hears only about a row that was not already
            // checked.
            if (!iv_checkBox.isChecked())
                setChecked(pos);
        }

        @Override
        public boolean onLongClick(View v) {
            int pos = getAdapterPosition();
            // A long tap on the last row is still consumed by returning true, but it is not
            // reported.
            if (pos != cards.size() - 1) {
                CardPojo model = cards.get(pos);
                if (listner != null)
                    listner.onItemLongClick(model);
            }
            return true;
        }
    }
}
