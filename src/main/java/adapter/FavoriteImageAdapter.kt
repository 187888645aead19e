/*
 * Shows each stored favourite file path as a centre-cropped thumbnail in a RecyclerView and turns
 * a tap into a launch of the generator screen. onCreateViewHolder inflates one item layout per
 * holder. onBindViewHolder loads the file into that holder's image through Glide and sets the
 * click. getItemCount ties the row count to the size of the paths list the caller passed in.
 */
package adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixnonor.crafts.R
import com.ixnonor.crafts.animegenerator.AnimeGeneratorActivity
import java.io.File

/** The favourite pictures (file paths); a tap opens the generator on that favourite. */
class FavoriteImageAdapter(private val paths: MutableList<String>, private val context: Context) :
    RecyclerView.Adapter<FavoriteImageAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.favoriteImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_favorite_image, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        Glide.with(context).load(File(paths[position])).centerCrop().into(holder.image)
        // The click passes the row's path as "favFilePath" together with "fromFavorites" set to
        // true.
        holder.itemView.setOnClickListener {
            context.startActivity(
                Intent(context, AnimeGeneratorActivity::class.java)
                    .putExtra("fromFavorites", true)
                    .putExtra("favFilePath", paths[position])
            )
        }
    }

    /**
     * The list is held by reference, so the caller's later changes appear only once the adapter is
     * notified.
     */
    override fun getItemCount() = paths.size
}
