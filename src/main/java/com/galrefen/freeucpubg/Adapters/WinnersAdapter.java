/*
 * Shows the list of contest winners in a RecyclerView, one inflated winner_item row per
 * WinnerItem. Each row's three text views are looked up once in the view holder and then filled
 * with labelled name, id and round text each time the row is bound.
 */
package com.galrefen.freeucpubg.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrefen.freeucpubg.Items.WinnerItem;
import com.galrefen.freeucpubg.R;

import java.util.ArrayList;

/**
 * Reads from the list it was given rather than a copy, so changes the caller makes to that list
 * show up only after the adapter is notified.
 */
public class WinnersAdapter extends RecyclerView.Adapter<WinnersAdapter.WinnersViewHolder> {
    private Context context;
    private ArrayList<WinnerItem> winners;

    public  WinnersAdapter(Context context,ArrayList<WinnerItem> winners){
        this.context = context;
        this.winners = winners;
    }

    @Override
    public WinnersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.winner_item,parent,false);
        return new WinnersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(WinnersViewHolder holder, int position) {
        // Each value gets its label and a line break in front of it, so a round of 3 shows as
        // "Round", then "3" on the next line.
        String winnerName = "Winner\n" + winners.get(position).getWinnerName();
        String winnerId = "Winner Id\n" + winners.get(position).getWinnerId();
        String round = "Round\n" + winners.get(position).getRound();
        holder.tv_winnerName.setText(winnerName);
        holder.tv_winnerId.setText(winnerId);
        holder.tv_round.setText(round);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        if (winners != null){
            return winners.size();
        }
        return 0;
    }

    /**
     * Holds the three text views so that binding a recycled row does not repeat the findViewById
     * lookups.
     */
    class WinnersViewHolder extends RecyclerView.ViewHolder{
        TextView tv_winnerName,tv_winnerId,tv_round;

        public WinnersViewHolder(View itemView) {
            super(itemView);
            tv_round = itemView.findViewById(R.id.winner_item_round);
            tv_winnerId = itemView.findViewById(R.id.winner_item_tv_id);
            tv_winnerName = itemView.findViewById(R.id.winner_item_tv_name);
        }
    }
}
