/*
 * Lists past competition winners in a RecyclerView once the user taps the show button, with a
 * banner ad loaded as the view is created. The tap checks connectivity first and shows the
 * no-internet dialog when offline. getWinners reads the whole winners collection. For each
 * document other than "test", it reads the users document with the same id and appends a
 * WinnerItem built from that user's name and id and the round stored on the winner document. The
 * adapter is created once over the winners list built in onCreateView, so the asynchronous
 * callbacks fill that shared list and call notifyDataSetChanged to redraw it.
 */
package com.galrefen.freeucpubg.Fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrefen.freeucpubg.Adapters.WinnersAdapter;
import com.galrefen.freeucpubg.Databases.FirebaseDatabases;
import com.galrefen.freeucpubg.Items.AppSettings;
import com.galrefen.freeucpubg.Items.WinnerItem;
import com.galrefen.freeucpubg.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public class WinnersFragment extends Fragment {

    private RecyclerView rv_winners;
    private FirebaseFirestore fireStore;
    /**
     * Created in onCreateView and handed by reference to the adapter; rows appear only by adding
     * to this list and notifying the adapter.
     */
    private ArrayList<WinnerItem> winners;
    private WinnersAdapter adapter;
    private ProgressBar pb_loader;
    private Button bt_show;
    private AdView adView;

    public WinnersFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_winners, container, false);
        // Kept as a field so the nested callbacks in getWinners reuse the same Firestore instance.
        fireStore = FirebaseDatabases.getFireStore();
        rv_winners = v.findViewById(R.id.winners_rv_list);
        pb_loader = v.findViewById(R.id.winner_pb_loader);
        bt_show = v.findViewById(R.id.winners_bt_show);
        adView = v.findViewById(R.id.winners_av_banner);
        winners = new ArrayList<>();

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadAd();
        // The adapter must wrap the same list the callbacks add to, or new winners would never be
        // displayed.
        adapter = new WinnersAdapter(getContext(), winners);
        rv_winners.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_winners.setAdapter(adapter);
        bt_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches only when a connection is detected; otherwise the dialog is shown and
                // nothing is loaded.
                if (AppSettings.isInternetConnected(getContext())) {
                    getWinners();
                } else {
                    NoInternetConnectionDialog no_inter_dialog = new NoInternetConnectionDialog();
                    no_inter_dialog.show(getFragmentManager(), "NoInternetDialog");
                }
            }
        });
    }

    private void getWinners() {
        pb_loader.setVisibility(View.VISIBLE);
        // Hiding the button during the load prevents a second tap from starting another fetch; it
        // returns only if the collection read fails.
        bt_show.setVisibility(View.GONE);
        fireStore.collection(FirebaseDatabases.FIRE_STORE_WINNERS_COLLECTION)
                .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot snapshot) {
                List<DocumentSnapshot> winners_documents = snapshot.getDocuments();
                // the "test" document does not count as a winner
                if (winners_documents.size() > 1) {
                    // Example: three documents, one of them "test", start two user reads and
                    // produce two rows; a collection of a single document starts none and shows
                    // the toast.
                    for (DocumentSnapshot winnerDocument : winners_documents) {
                        if (!winnerDocument.getId().equals("test")) {
                            String winnerId = winnerDocument.getId();
                            // Read before the nested user fetch and captured as final so the inner
                            // callback can attach it to the item.
                            final String round = winnerDocument.getString(FirebaseDatabases.FIRE_STORE_COMPETITION_ROUND);
                            // The winner document's id doubles as the user document id, so each
                            // winner is looked up under users by that id.
                            fireStore.collection(FirebaseDatabases.FIRE_STORE_USERS_COLLECTION)
                                    .document(winnerId).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    String name = documentSnapshot.getString(FirebaseDatabases.FIRE_STORE_USER_NAME);
                                    String id = documentSnapshot.getString(FirebaseDatabases.FIRE_STORE_USER_ID);
                                    WinnerItem item = new WinnerItem();
                                    item.setRound(round);
                                    item.setWinnerId(id);
                                    item.setWinnerName(name);
                                    // Items are appended in the order the user reads complete,
                                    // which need not match the order of winners_documents.
                                    winners.add(item);
                                    // The loader hides when the first user read arrives; later
                                    // arrivals only refresh the list, and a failed user read adds
                                    // no row.
                                    pb_loader.setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                } else {
                    pb_loader.setVisibility(View.GONE);
                    // On this path the show button stays hidden, so the list cannot be requested
                    // again from this view.
                    showToast("No Winners Yet", Toast.LENGTH_SHORT);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Restores the button after a failed collection read so the user can try again.
                pb_loader.setVisibility(View.GONE);
                bt_show.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadAd() {
        // A default request with no extra targeting options, loaded into the banner from
        // onViewCreated.
        AdRequest request = new AdRequest.Builder()
                .build();
        adView.loadAd(request);
    }

    /**
     * Inflates the custom_toast layout for the message and shows it at the bottom, 40 pixels up,
     * for the given Toast duration.
     */
    public void showToast(String message, int length) {
        Toast toast = new Toast(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_toast, null);
        TextView tv_message = view.findViewById(R.id.custom_toast_tv_message);
        tv_message.setText(message);
        toast.setDuration(length);
        toast.setGravity(Gravity.BOTTOM, 0, 40);
        toast.setView(view);
        toast.show();
    }
}
