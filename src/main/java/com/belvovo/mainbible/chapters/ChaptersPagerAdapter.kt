/*
 * Gives a ViewPager2 one ChaptersFragment page per chapter of the given book, all with the same
 * book index and text size.
 */
package com.belvovo.mainbible.chapters

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.belvovo.mainbible.core.Bible

class ChaptersPagerAdapter(
    activity: AppCompatActivity,
    private val _book: Bible.Book,
    private val _bookIndex: Int,
    private val _chapterIndex: Int,
    private val _verseIndex: Int,
    private val _textSize: Float
) : FragmentStateAdapter(activity) {

    override fun getItemCount(): Int = _book.chapters.size

    override fun createFragment(position: Int): Fragment {
        // Only the page at _chapterIndex gets the real verse index, and every other page gets 999
        // so it does not scroll. For example, chapter 3 and verse 7 give page 3 verse 7 and page 4
        // verse 999.
        return if (_chapterIndex == position && _chapterIndex != 999) {
            ChaptersFragment.newInstance(_bookIndex, position, _verseIndex, _textSize)
        } else {
            ChaptersFragment.newInstance(_bookIndex, position, 999, _textSize)
        }
    }
}
