/*
 * Moves the owner's slides fragment to its next slide when a YouTube video finishes, unless the
 * owning init listener reports looping; every other player state event is ignored.
 */
package io.aida.plato.activities.presentations

import com.google.android.youtube.player.YouTubePlayer

class PlayerStateListener(val owner: YouTubeInitListener) : YouTubePlayer.PlayerStateChangeListener {

    override fun onVideoEnded() {
        if(!owner.isLooping) {
            owner.fragment.goToNextSlide()
        }
    }

    override fun onError(errorReason: YouTubePlayer.ErrorReason) {

    }

    override fun onLoaded(s: String) {

    }

    override fun onLoading() {

    }

    override fun onAdStarted() {

    }

    override fun onVideoStarted() {

    }

}
