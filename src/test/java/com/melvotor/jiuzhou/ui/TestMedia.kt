package com.melvotor.jiuzhou.ui

import android.graphics.SurfaceTexture
import android.view.Surface
import cn.jzvd.JZMediaInterface
import cn.jzvd.Jzvd

/** The player's media engine in tests: nothing decodes video here, so it answers the position the test sets. */
class TestMedia(jzvd: Jzvd, var position: Long = 0) : JZMediaInterface(jzvd) {
    override fun start() {}
    override fun prepare() {}
    override fun pause() {}
    override fun isPlaying() = jzvd.state == Jzvd.STATE_PLAYING
    override fun seekTo(time: Long) { position = time }
    override fun release() {}
    override fun getCurrentPosition() = position
    override fun getDuration() = 600_000L
    override fun setVolume(left: Float, right: Float) {}
    override fun setSpeed(speed: Float) {}
    override fun setSurface(surface: Surface?) {}
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {}
    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true
    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
