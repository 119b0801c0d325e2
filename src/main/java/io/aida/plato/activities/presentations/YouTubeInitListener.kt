package io.aida.plato.activities.presentations

import android.view.View
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer

// Hands the initialised YouTube player to the slides screen and plays the slide's video in place of the image
class YouTubeInitListener(val fragment: PresentationSlidesFragment, private val videoId: String) : YouTubePlayer.OnInitializedListener {

    // A looping video does not move the slides on when it ends
    var isLooping: Boolean = false

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean) {
        fragment.youtubePlayer = player
        player.setPlayerStateChangeListener(PlayerStateListener(this))
        fragment.contentImage.visibility = View.GONE
        fragment.youtubeLayout.visibility = View.VISIBLE
        if (!wasRestored) {
            player.loadVideo(videoId)
        }
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider, result: YouTubeInitializationResult) {
        // The placeholder image stays in place of the video
        fragment.youtubeLayout.visibility = View.GONE
        fragment.contentImage.visibility = View.VISIBLE
    }
}
