/*
 * Shows a challenge task's puzzle as a grid as wide as the puzzle; tapping one piece and then
 * another swaps them. A task already stored as complete opens solved. A swap that leaves every
 * piece solved shows the win text, saves a complete answer through the repository and posts a
 * PostEvent for the task. The solved flag blocks further taps, and moves counts the swaps made in
 * this fragment instance only.
 */
package io.aida.plato.activities.challenges.puzzle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.thoughtworks.live2018.R;

import de.greenrobot.event.EventBus;

import io.aida.plato.activities.posts.PostEvent;
import io.aida.plato.base.BaseFragment;
import io.aida.plato.base.BaseViewHolder;
import io.aida.plato.feature.ChallengeTaskRepository;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeAnswer;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.models.Puzzle;
import io.aida.plato.models.PuzzlePiece;
import io.aida.plato.util.AccessGuard;
import io.aida.plato.util.Refreshable;
import io.aida.plato.util.json.JsonHelper;
import io.aida.plato.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * The puzzle of a challenge task: tap two pieces to swap them until every piece is in place;
 * the solved task is stored as a complete answer with the number of moves.
 */
public final class PuzzleChallengeFragment extends BaseFragment {

    private String featureId;
    private Challenge challenge;
    private ChallengeTask challengeTask;
    private Puzzle puzzle;
    private ChallengeTaskRepository repository;
    private RecyclerView grid;
    private TextView winText;
    private boolean solved;
    private int moves;

    @Override
    protected int getLayoutId() {
        return R.layout.puzzle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        featureId = arguments.getString("feature_id");
        // The arguments must hold "feature_id", "challenge" and "challenge_task"; the repository
        // is keyed by the challenge's identity.
        challengeTask = new ChallengeTask(JsonHelper.INSTANCE.parseJsonObject(arguments.getString("challenge_task")));
        challenge = new Challenge(JsonHelper.INSTANCE.parseJsonObject(arguments.getString("challenge")));
        puzzle = challengeTask.getPuzzle();
        repository = new ChallengeTaskRepository(getActivity(), featureId, challenge.getIdentity(), getLevel());
    }

    @Override
    public void loadData() {
        // grid and winText are looked up here and used by initViews and refresh, so this must run
        // before them.
        grid = (RecyclerView) getView().findViewById(R.id.grid);
        winText = (TextView) getView().findViewById(R.id.win_text);
        winText.setVisibility(View.GONE);
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void refresh() {
        if (challenge.hasCover()) {
            // Uses the cover's first url; a challenge without a cover gets the gradient instead.
            getThemer().loadImageBackground(getView(), (String) challenge.getCover().getUrls().get(0));
        } else {
            getThemer().applyGradientBackground(getView());
        }
        getThemer().applyCardTextStyle(getView(), Arrays.asList(winText), new ArrayList<TextView>());
        winText.setText(getLocaliser().getString("puzzles.labels.win"));
    }

    @Override
    protected void initViews() {
        // Only checked when access is allowed; a stored complete answer skips play and shows the
        // solved layout, which also blocks taps.
        AccessGuard.runIfAllowedOnly(getActivity(), getLevel(), new Refreshable() {
            @Override
            public void refresh() {
                ChallengeAnswer answer = repository.getChallengeTaskOrEmpty(challengeTask.getId());
                if (answer != null && answer.isComplete()) {
                    showSolved();
                }
            }
        });
        // One grid column per unit of puzzle width, so a width of 3 lays the pieces out three to a
        // row.
        grid.setLayoutManager(new GridLayoutManager(getActivity(), puzzle.getWidth()));
        grid.setHasFixedSize(false);
        grid.setAdapter(new PiecesAdapter());
        hideProgressWheel();
    }

    // Puts every piece in its place and shows the win text
    private void showSolved() {
        solved = true;
        for (PuzzlePiece piece : puzzle.getPieces()) {
            // Gives each piece its real index before the list is sorted by the pieces' own
            // ordering, so earlier swaps do not affect the result.
            piece.setIndex(piece.getRealIndex());
        }
        Collections.sort(puzzle.getPieces());
        winText.setVisibility(View.VISIBLE);
    }

    private void saveSolved() {
        AccessGuard.runIfAllowed(getActivity(), getLevel(), new Refreshable() {
            @Override
            public void refresh() {
                JsonObjectBuilder builder = new JsonObjectBuilder();
                builder.putString("challenge_task_id", challengeTask.getId());
                builder.putBoolean("is_complete", true);
                builder.putInt("moves", moves);
                // Seconds rather than milliseconds: 12345 ms is stored as 12.
                builder.putLong("timestamp", new Date().getTime() / 1000);
                repository.save(new ChallengeAnswer(builder.getJson()));
                EventBus.getDefault().post(new PostEvent(challengeTask.toString(), ChallengeTask.Companion.getTag()));
            }
        });
    }

    private final class PiecesAdapter extends RecyclerView.Adapter<PieceHolder> {
        /**
         * The holder tapped first and waiting for a partner; null when no piece is picked.
         */
        private PieceHolder selected;

        @Override
        public int getItemCount() {
            return puzzle.getPieces().size();
        }

        @Override
        public PieceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PieceHolder(LayoutInflater.from(getActivity()).inflate(R.layout.puzzle_piece, parent, false), this);
        }

        @Override
        public void onBindViewHolder(PieceHolder holder, int position) {
            PuzzlePiece piece = puzzle.getPieces().get(position);
            // Binding dims only the picked holder, so a recycled view never keeps a stale
            // highlight.
            holder.itemView.setAlpha(holder == selected ? 0.5f : 1f);
            holder.label.setText(String.valueOf(piece.getIndex()));
            Picasso.get().load(piece.getImageUrl()).into(holder.image);
        }

        void onPieceTapped(PieceHolder holder) {
            // Taps after solving, or on a holder no longer bound to a position, are ignored.
            if (solved || holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (selected == null) {
                // First tap of a pair: remember it and dim it.
                selected = holder;
                holder.itemView.setAlpha(0.5f);
                return;
            }
            int first = selected.getAdapterPosition();
            int second = holder.getAdapterPosition();
            // The selection is cleared before the checks below, so tapping the same piece twice
            // just deselects it.
            selected.itemView.setAlpha(1f);
            selected = null;
            if (first == second || first == RecyclerView.NO_POSITION) {
                return;
            }
            // Each of the two pieces takes the other's list position as its index, and then the
            // list is sorted. Tapping positions 2 and 5 gives the first piece index 5 and the
            // second index 2, and counts one move.
            puzzle.getPieces().get(first).setIndex(second);
            puzzle.getPieces().get(second).setIndex(first);
            Collections.sort(puzzle.getPieces());
            moves++;
            notifyDataSetChanged();
            // Checked after every swap; solving shows the solved layout and then stores the
            // answer.
            if (puzzle.getPieces().allSolved()) {
                showSolved();
                saveSolved();
            }
        }
    }

    private static final class PieceHolder extends BaseViewHolder {
        final ImageView image;
        final TextView label;

        PieceHolder(View itemView, final PiecesAdapter adapter) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item);
            label = (TextView) itemView.findViewById(R.id.text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onPieceTapped(PieceHolder.this);
                }
            });
        }
    }
}
