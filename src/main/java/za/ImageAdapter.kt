/*
 * Backs a pager with the caller's mutable bitmap list. The list is read live on each count and
 * bind, so the caller must notify the adapter after changing it.
 */
package za

import android.graphics.Bitmap
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.ui.home.HomeViewModel

/** The result pager's pages: one full-size image each. */
class ImageAdapter(private val images: MutableList<Bitmap>, private val vm: HomeViewModel) :
    RecyclerView.Adapter<ImageAdapter.Page>() {

    class Page(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Page {
        val image = ImageView(parent.context)
        /**
         * ViewPager2 requires pages that fill it and throws otherwise, so both dimensions are
         * MATCH_PARENT.
         */
        image.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        return Page(image)
    }

    override fun onBindViewHolder(holder: Page, position: Int) {
        holder.image.setImageBitmap(images[position])
    }

    override fun getItemCount(): Int = images.size
}
