package io.aida.plato.activities.presentations

import com.google.android.youtube.player.c_2

class PlayerStateListener(val owner: YouTubeInitListener) : c_2.c_3 {

    override fun a() {
        if(!owner.isLooping) {
            owner.fragment.goToNextSlide()
        }
    }

    override fun a(errorReason: c_2.a_2) {

    }

    override fun a(s: String) {

    }

    override fun b() {

    }

    override fun c() {

    }

    override fun d() {

    }

}
