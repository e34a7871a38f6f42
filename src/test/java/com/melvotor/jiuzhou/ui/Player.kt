/*
 * Starts a course video under Robolectric the way a Wi-Fi user would. It marks Wi-Fi as the active
 * network and registers a media description for the URL with ShadowMediaPlayer. It then taps
 * start, hands the texture view a surface, and waits until the player reports playing.
 * Registration has to come before the tap that starts playback. The surface can only be given once
 * the player has created its texture view.
 */
package com.melvotor.jiuzhou.ui

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkInfo
import cn.jzvd.Jzvd
import com.melvotor.jiuzhou.Backend
import com.melvotor.jiuzhou.ui.widget.VideoPlayer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.util.DataSource

/** The course player driven through its own media engine, with only the host's part supplied. */
object Player {
    /**
     * Starts [player] on its video as a person on Wi-Fi taps it. The host's media player is told of the
     * video at [url] (ten minutes long, its first frame drawn as it starts), and the host gives the video view
     * its surface.
     */
    fun play(player: VideoPlayer, url: String) {
        val network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val video = ShadowMediaPlayer.MediaInfo(600_000, 0)
        // Rendering start is reported 1 ms into the video, so the player's first-frame info
        // arrives just after playback begins.
        video.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), video)
        player.startButton.performClick()
        Backend.await { player.textureView != null }
        player.textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 720, 405)
        Backend.await { player.state == Jzvd.STATE_PLAYING }
    }
}
