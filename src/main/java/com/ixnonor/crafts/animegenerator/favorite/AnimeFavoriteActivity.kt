/*
 * Shows the saved favorite images in a grid over a blurred background taken from the app's assets.
 * onCreate reads a JSON array of strings from the app's private shared preferences under the key
 * animeImageFavorites, copies it into a list and hands that list to adapter.FavoriteImageAdapter.
 * loadAssetBitmap supplies the background bitmap and returns null when the read fails, so the
 * overlay view is then left unset.
 */
package com.ixnonor.crafts.animegenerator.favorite

import com.bumptech.glide.load.engine.DiskCacheStrategy
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ixnonor.crafts.R
import java.io.IOException
import org.json.JSONArray

class AnimeFavoriteActivity : AppCompatActivity() {

    /** Helper function to load a Bitmap from the assets folder. */
    private fun loadAssetBitmap(fileName: String): Bitmap? {
        return try {
            val inputStream = assets.open(fileName)
            inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anime_favorite)

        val titleView = findViewById<TextView>(R.id.tv_title)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)

        val overlay = findViewById<ImageView>(R.id.iv_setting_bg)

        try {
            val background = loadAssetBitmap("ai-anime-art-web/anime-aiart-images/image-gen-bg.png")
            background?.let {
                // Blur radius 25 with sampling 3, and both Glide caches are skipped, so the
                // blurred background is rebuilt from the asset each time it loads.
                Glide.with(this).load(it).centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).transform(
                    jp.wasabeef.glide.transformations.BlurTransformation(25, 3)
                ).into(overlay)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        titleView.text = "Favorites"

        val sharedPref = getSharedPreferences(packageName, MODE_PRIVATE)
        val favoritesJson = sharedPref.getString("animeImageFavorites", "[]")
        // A missing key falls back to "[]" and gives an empty list. A stored value that is not a
        // JSON array makes this constructor throw.
        val favoritesArray = JSONArray(favoritesJson)
        val favoritesList = mutableListOf<String>()

        for (i in 0 until favoritesArray.length()) {
            favoritesList.add(favoritesArray.getString(i))
        }

        // A single favorite gets the full width. Zero, two or more favorites use two columns.
        val spanCount = if (favoritesList.size == 1) 1 else 2


        recyclerView.layoutManager = GridLayoutManager(this, spanCount)
        recyclerView.adapter = adapter.FavoriteImageAdapter(favoritesList, this)
    }
}
