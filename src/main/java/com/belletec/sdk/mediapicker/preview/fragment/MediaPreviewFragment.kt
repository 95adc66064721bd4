/*
 * Shows one media Uri as a still image or a playable video, inside a LinearLayout built in code.
 * The page is filled only on the first onViewCreated. For video, one ExoPlayer is reused: its item
 * is removed in onPause, set and prepared again in onResume, and the player is released in
 * onDestroy.
 */
package com.belletec.sdk.mediapicker.preview.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.OptIn
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

/**
 * A null uri leaves the page empty. isVideo chooses between the player and the image view. Both
 * are kept in the arguments, so the instance the framework re-creates shows the same page.
 */
internal class MediaPreviewFragment() : Fragment() {

    constructor(uri: Uri?, isVideo: Boolean = false) : this() {
        arguments = bundleOf(KEY_URI to uri, KEY_IS_VIDEO to isVideo)
    }

    companion object {
        private const val TAG = "FunnyMediaPreview"
        private const val KEY_URI = "uri"
        private const val KEY_IS_VIDEO = "isVideo"
    }

    /**
     * Read from the arguments on each access, not cached; isVideo is false when there are no
     * arguments.
     */
    private val uri: Uri? get() = arguments?.getParcelable(KEY_URI)

    private val isVideo: Boolean get() = arguments?.getBoolean(KEY_IS_VIDEO) ?: false

    private val playerView: PlayerView by lazy {
        PlayerView(requireContext())
    }

    private var exoPlayer: ExoPlayer? = null

    private val imageView: ImageView by lazy {
        ImageView(requireContext())
    }

    private val rootView: LinearLayout by lazy {
        LinearLayout(requireContext())
    }

    /**
     * The Uri.EMPTY fallback is never reached by the setup paths, since each returns early on a
     * null uri.
     */
    private val mediaItem: MediaItem by lazy {
        uri?.let {
            MediaItem.fromUri(it)
        } ?: MediaItem.fromUri(Uri.EMPTY)
    }

    /**
     * Stops children being added to rootView twice, since rootView is created once and returned by
     * every onCreateView.
     */
    private var isFirstLoad = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!isFirstLoad) return
        uri ?: return
        if (isVideo) {
            initVideoPreview()
        } else {
            initImagePreview()
        }
        isFirstLoad = false
    }


    /**
     * Removes the item at index 0, the only one setMediaItem put there; onResume sets and prepares
     * it again.
     */
    override fun onPause() {
        super.onPause()
        if (isVideo){
            playerView.player?.removeMediaItem(0)
        }
    }

    /**
     * The player outlives the view and ends only with the fragment; clearing the field makes the
     * next initVideoPreview build a fresh one.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isVideo) {
            exoPlayer?.release()
            exoPlayer = null
        }
    }

    /**
     * Images need nothing here; because onViewCreated runs first, a new video page is prepared
     * twice, once there and once here.
     */
    override fun onResume() {
        super.onResume()
        uri ?: return
        if (isVideo) {
            initVideoPreview()
        }
    }

    private fun initImagePreview() {
        imageView.apply {
            setImageURI(uri)
            scaleType = ImageView.ScaleType.FIT_CENTER
            visibility = View.VISIBLE
        }.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        rootView.addView(imageView)
    }

    @OptIn(UnstableApi::class)
    private fun initVideoPreview() {
        playerView.apply {
            visibility = View.VISIBLE
            // The player is created only on the first call and reused afterwards; each call sets
            // the same mediaItem and prepares again.
            if (exoPlayer == null) {
                exoPlayer = ExoPlayer.Builder(requireContext()).build()
            }
            player = exoPlayer
            player?.apply {
                setMediaItem(mediaItem)
            }
            player?.prepare()
        }
        // Later calls only re-arm the player; the PlayerView was already sized and added to
        // rootView on the first call.
        if (!isFirstLoad) return
        playerView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        rootView.addView(playerView)
    }
}
