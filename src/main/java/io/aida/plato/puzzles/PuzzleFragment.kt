/*
 * Shows one puzzle as a grid of swappable pieces. onCreate builds the feed loader. initViews then
 * reads the cached puzzle list. When the item is found, it shows the grid at once and refreshes
 * silently; when it is missing, it runs a blocking fetch with loading and retry overlays. loadData
 * fetches the puzzle by id and rebuilds the grid only when the fetched puzzle differs from the one
 * shown, and the grid's PuzzlePieceAdapter calls back into showWinText.
 */
package io.aida.plato.puzzles

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.thoughtworks.live2018.R
import io.aida.plato.base.LoadingFragment
import io.aida.plato.feature.GuardedDispatcher
import io.aida.plato.feature.PuzzlesFeed
import io.aida.plato.feature.ResultCallback
import io.aida.plato.models.Puzzle
import io.aida.plato.models.SortedItemList
import io.aida.plato.util.recyclerview.RecyclerCallback
import io.aida.plato.util.ToastUtil
import io.aida.plato.util.json.JsonHelper
import java.util.Arrays

class PuzzleFragment : LoadingFragment(), RecyclerCallback {
    private var puzzle: Puzzle? = null
    private var recyclerView: RecyclerView? = null
    private var winText: TextView? = null
    private var adapter: PuzzlePieceAdapter? = null
    private var contentLayout: LinearLayout? = null
    private var puzzleLoader: PuzzlesFeed? = null

    /**
     * Creates a fresh PuzzlePieceAdapter on each call, so the selection and move count of a
     * previous grid are dropped. The column count equals the puzzle width: a width of 3 with 9
     * pieces gives 3 rows. Needs puzzle set and an attached activity.
     */
    private fun setupGrid() {
        val layoutManager = GridLayoutManager(activity, puzzle!!.width)
        adapter = PuzzlePieceAdapter(activity!!, puzzle!!, level, featureId!!, this)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.setHasFixedSize(false)
        recyclerView!!.adapter = wrapAdapter(adapter!!)
    }

    /**
     * Called by the piece adapter when a result is already stored or when the pieces become
     * solved.
     */
    fun showWinText() {
        winText!!.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        puzzleLoader = PuzzlesFeed(activity!!, featureId!!, level)
    }

    override fun initViews() {
        puzzleLoader!!.load(object : GuardedDispatcher<SortedItemList>(this) {
            override fun onDispatch(loadFromServer: Boolean, data: SortedItemList) {
                // itemId may be absent from the cached list; the null branch then fetches the
                // puzzle directly with overlays shown.
                puzzle = data.findById(itemId)
                if (puzzle == null) {
                    loadData(true)

                } else {
                    setupGrid()
                    loadData(false)
                }
                hideProgressWheel()
            }
        })
    }

    override fun findViews() {
        recyclerView = view!!.findViewById<View>(R.id.grid) as RecyclerView
        winText = view!!.findViewById<View>(R.id.win_text) as TextView
    }

    override fun setupViews() {

    }

    override fun applyTheme() {
        super.applyTheme()
        themer.applyCardTextStyle(view!!, Arrays.asList(winText!!), ArrayList())
        winText!!.text = localiser!!.getString("puzzles.labels.win")

    }

    override fun loadData(useRetry: Boolean) {
        if (useRetry) {
            contentLayout?.visibility = View.GONE
            retryOverlay.visibility = View.GONE
            loadingOverlay.visibility = View.VISIBLE
            progressWheel.spin()
        }

        puzzleLoader!!.loadById(itemId!!, object : ResultCallback<String> {
            override fun onError(errorMessages: List<String>?) {
                // Responses can arrive after the fragment is detached, so UI work is skipped in
                // that case.
                if (isAttached()) {
                    ToastUtil.showToast(activity, localiser!!.getString("poll.message.error"))
                    if (useRetry) {
                        loadingOverlay.visibility = View.GONE
                        retryOverlay.visibility = View.VISIBLE
                    }
                }
            }

            override fun onResult(data: String) {
                if (isAttached()) {
                    val newPuzzle = Puzzle(JsonHelper.parseJsonObject(data))
                    // Relies on Puzzle equality: an unchanged refresh keeps the current grid and
                    // the player's arrangement.
                    if (newPuzzle != puzzle) {
                        puzzle = newPuzzle
                        setupGrid()
                    }

                    if (useRetry) {
                        loadingOverlay.visibility = View.GONE
                        contentLayout?.visibility = View.VISIBLE
                    }
                }
            }
        })

    }

    override fun onProgressHidden() {

    }

    override fun getLayoutId(): Int {
        return R.layout.puzzle
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
