package com.belvovo.mainbible.chapters

import android.view.View

import androidx.viewpager2.widget.ViewPager2

private const val MIN_SCALE = 0.85f
private const val MIN_ALPHA = 0.5f

class ZoomOutPageTransformer : ViewPager2.PageTransformer  {
    override fun transformPage(view: View, position: Float) {
        val pageWidth = view.width
        val pageHeight = view.height

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.alpha = 0f

        } else if( position <= 1 ) { // [-1,1]
            // Center page (position 0) keeps scale 1; neighbours shrink linearly, never below
            // 0.85. Example: position 0.5 gives 0.85.
            val scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position))
            val vertMargin = pageHeight * (1 - scaleFactor) / 2
            val horzMargin = pageWidth * (1 - scaleFactor) / 2
            if( position < 0 ) {
                // Shifts the shrunken page back toward the center so its gap from neighbours
                // closes: left pages move right, right pages move left.
                view.translationX = horzMargin - vertMargin / 2
            }
            else {
                view.translationX = -horzMargin + vertMargin / 2
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.scaleX = scaleFactor
            view.scaleY = scaleFactor

            // Fade the page relative to its size.
            // Alpha maps scale 0.85..1 onto 0.5..1, so a fully shrunk page is half transparent.
            view.alpha = MIN_ALPHA +
                    (scaleFactor - MIN_SCALE) /
                    (1 - MIN_SCALE) * (1 - MIN_ALPHA)
        } else {
            // This page is way off-screen to the right.
            view.alpha = 0f
        }
    }
}
