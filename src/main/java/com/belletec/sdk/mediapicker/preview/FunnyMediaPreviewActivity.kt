/*
 * Shows a swipeable pager of media Uris with a "current / total" counter above it. start() packs
 * the Uri list and a zero-based starting index into the Intent. onCreate reads them back and asks
 * the ContentResolver for each Uri's MIME type to build one preview page per Uri. It then jumps to
 * the starting index and keeps the counter in step through a page-change callback.
 */
package com.belletec.sdk.mediapicker.preview

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2

import com.belletec.sdk.mediapicker.R
import com.belletec.sdk.mediapicker.preview.adapter.FragmentPagerAdapter
import com.belletec.sdk.mediapicker.preview.fragment.MediaPreviewFragment

internal class FunnyMediaPreviewActivity : FragmentActivity() {

    companion object {
        private const val KEY_URI = "uri"
        private const val KEY_CUR_INDEX = "curIndex"
        private const val TAG = "FunnyMediaPreview"

        fun start(
            context: ComponentActivity,
            mediaUri: ArrayList<Uri>,
            curIndex: Int
        ) {
            context.startActivity(
                Intent(
                    context,
                    FunnyMediaPreviewActivity::class.java
                ).apply {
                    putParcelableArrayListExtra(KEY_URI, mediaUri)
                    putExtra(KEY_CUR_INDEX, curIndex)
                })
        }
    }

    /**
     * Both views are looked up on first use, which must come after setContentView in onCreate.
     */
    private val currentNumView: TextView by lazy {
        findViewById(R.id.tv_current)
    }

    private val viewPager: ViewPager2 by lazy {
        findViewById(R.id.vp_preview)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_funny_media_preview)
        // A missing extra and an empty list are treated alike: the activity finishes and the rest
        // of the setup is skipped.
        intent.getParcelableArrayListExtra<Uri>(KEY_URI).apply {
            if (this.isNullOrEmpty()) {
                finish()
                Log.e(TAG, "uriList is null or empty, force finish FunnyMediaPreviewActivity")
                return
            }
            val fragmentList = mutableListOf<Fragment>()
            this.forEach { uri ->
                val mimeType = contentResolver.getType(uri)
                Log.d(TAG, "mimeType: $mimeType")
                // Pages follow the Uri order one to one, so a list index is also a pager position;
                // a Uri with an unknown or missing MIME type still gets a page, left empty, to
                // keep that mapping.
                when {
                    mimeType?.startsWith("image/") == true -> {
                        fragmentList.add(MediaPreviewFragment(uri, false))
                    }

                    mimeType?.startsWith("video/") == true -> {
                        fragmentList.add(MediaPreviewFragment(uri, true))
                    }

                    else -> {
                        Log.e(TAG, "mediaType error: ${uri.toString()} - $mimeType")
                        fragmentList.add(MediaPreviewFragment(null, false))
                    }
                }
            }

            // 2. 创建 Adapter
            val adapter = FragmentPagerAdapter(this@FunnyMediaPreviewActivity, fragmentList)

            // 3. 设置初始位置
            val initialPosition = intent.getIntExtra(KEY_CUR_INDEX, 0)

            viewPager.apply {
                this.adapter = adapter
                // 设置是否允许用户滑动 默认true
                this.isUserInputEnabled = true
                // Keeps one page on each side of the current one alive, so neighbouring pages are
                // already built when swiped to.
                offscreenPageLimit = 1
                // 设置到指定位置 避免动画
                setCurrentItem(initialPosition, false)
                // The callback is registered only after the jump, so the first counter value is
                // set here; with curIndex 2 and five Uris it reads "3 / 5".
                updateCurrentNum(initialPosition + 1)
                registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        updateCurrentNum(position + 1)
                    }
                })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

    }


    /**
     * Takes an already one-based number and joins it with the adapter's page count.
     */
    private fun updateCurrentNum(position: Int) {
        currentNumView.text = StringBuilder().append(position).append(" / ")
            .append(viewPager.adapter?.itemCount).toString()
    }
}
