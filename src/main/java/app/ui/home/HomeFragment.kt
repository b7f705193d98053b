/*
 * Runs a sketch-to-image screen where the user draws on a paint view or loads a gallery photo,
 * then requests generated images and browses them in a pager. A drawing is rendered to a bitmap,
 * cached as a PNG, uploaded to Firebase Storage, and its download URL is passed to the
 * activity-scoped view model before the image-to-image request is sent. Generated bitmaps come
 * back through a LiveData observer, are appended to `vm.images` and shown in a ViewPager2, where
 * undo and redo move between pages. The paint view and the pager are shown one at a time, and most
 * handlers choose their action by checking which one is visible. A Realtime Database listener
 * feeds link values to the view model, which sends them back to be attached to each request, while
 * banner and interstitial ads load alongside.
 */
package app.ui.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.text.InputType
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.slider.Slider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.sparklingapps.app.utils.AppToolBar
import com.sparklingapps.app.utils.CustomPaintView

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

import qa.HomeBinding

import app.prefs.PrefsManager.INSTANCE as PrefsManager

import za.AppConstants
import za.ImageAdapter
import app.dialog.ProgressDialog

import com.sparklingapps.sketchai.R

/**
 * Hosts the drawing and results screen and receives the toolbar callbacks; only share does real
 * work here.
 */
class HomeFragment : Fragment(), AppToolBar.ToolBarListener {
    lateinit var binding: HomeBinding
    private var adapter: ImageAdapter? = null
    private lateinit var dialog: BottomSheetDialog
    /**
     * Scoped to the activity, so `images`, `image` and `processingText` outlive this fragment's
     * view as long as the activity lives.
     */
    private val vm: HomeViewModel by activityViewModels()
    /**
     * The colour swatch views come from the bottom sheet and are assigned in onViewCreated, so
     * none may be read before then.
     */
    private lateinit var black: View
    private lateinit var red: View
    private lateinit var yellow:View
    private lateinit var orange: View
    private lateinit var green: View
    private lateinit var blue: View
    private lateinit var brown: View
    /**
     * Request code sent with the gallery intent and matched again in onActivityResult.
     */
    private val PICK_IMAGE = 11
    /**
     * Null until a load succeeds, and set back to null by InterstitialCallback after a failed show
     * or a dismissal, so onResume knows to load another.
     */
    private var interstitialAds: InterstitialAd? = null
    private var mAdIsLoading: Boolean = false
    private  var progressDialog:ProgressDialog?=null
    /**
     * Holds a closure that detaches the Realtime Database listener; it is set in onViewCreated and
     * run in onDestroyView.
     */
    private var removeControlNetListener: (() -> Unit)? = null

    /**
     * Starts as an empty collection and is replaced by the view model's links once they arrive;
     * the current value is sent with every image-to-image request.
     */
    private var currentLocalSDLinks: Collection<String> = hashMapOf<String, String>().values

    companion object {
        const val TAG = "HomeFragment"
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }
    /**
     * Writes the bitmap as a full-quality PNG into a cache subfolder and returns a FileProvider
     * content URI with authority `<package>.provider`. The name uses whole seconds, so 12345678 ms
     * gives a suffix of 12345, and two calls within the same second write to the same file.
     */
    private fun getImageUriFromBitmap(bitmap: Bitmap): Uri? {
        val cachePath: File = File(requireContext().externalCacheDir, "sketchai/")
        cachePath.mkdirs()
        val filename = (System.currentTimeMillis() / 1000).toString()
        val file_new: File = File(cachePath, "SketchAI$filename.png")
        try {
            val stream = FileOutputStream(file_new)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.flush()
            stream.close()
        } catch (ignored: IOException) {
        }
        return FileProvider.getUriForFile(
            requireContext(),
            requireContext().applicationContext.packageName + ".provider",
            file_new
        )
    }
    /**
     * Clears the fragment's ad reference when showing fails or the ad is dismissed, because an
     * interstitial cannot be shown again and onResume must load a fresh one.
     */
    private class InterstitialCallback (private val homeFragment: HomeFragment) : FullScreenContentCallback(){
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            homeFragment.interstitialAds = null

            Log.e(TAG, "onAdFailedToShowFullScreenContent: ${adError.message}")


        }

        override fun onAdDismissedFullScreenContent() {
            homeFragment.interstitialAds = null

        }

        override fun onAdShowedFullScreenContent() {

        }

        override fun onAdImpression() {
            super.onAdImpression()
        }
    }
    private fun loadAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        val appContext = requireContext()
        // Loading is asynchronous. Only the success callback is overridden, so after a failed load
        // `interstitialAds` stays null until the next onResume.
        InterstitialAd.load(
            appContext,
            AppConstants.AD_UNIT_ID,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // Called when an ad is successfully loaded.
                    interstitialAds = interstitialAd
                    mAdIsLoading = false
                    Log.i(TAG, "onAdLoaded")
                    // Attaches the callback here so the dismissal of this particular ad clears the
                    // reference.
                    interstitialAd.fullScreenContentCallback = InterstitialCallback(this@HomeFragment)
                }
            }
        )
    }
    override fun onResume() {
        super.onResume()
        // Loads only when no ad is cached, so an ad that has not been shown is reused when the
        // user comes back to the screen.
        if (interstitialAds == null) {
            loadAd()

        }
    }

    private fun loadBannerAd() {

        val adRequest: AdRequest = AdRequest.Builder().build()
        // The banner is hidden when loading fails and shown when it succeeds, so an empty banner
        // takes no space.
        binding.bannerAd.adListener = object : AdListener() {
            override fun onAdFailedToLoad(p0: LoadAdError) {
                super.onAdFailedToLoad(p0)
                binding.bannerAd.visibility = View.GONE
            }

            override fun onAdLoaded() {
                binding.bannerAd.visibility = View.VISIBLE
                super.onAdLoaded()
            }
        }
        binding.bannerAd.loadAd(adRequest)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.home_fragment, container, false)
        binding = HomeBinding.bind(rootView)
        return binding.root
    }

    override fun onDestroyView() {
        // Detaches the database listener before the view is torn down, so later data changes no
        // longer reach this fragment.
        removeControlNetListener?.invoke()
        super.onDestroyView()
    }

    @SuppressLint("HardwareIds")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.paintView.setVm(vm)
        // The pager gets no adapter here; it is attached only when a generated image arrives in
        // the imageToImageImageBitmap observer.
        adapter = ImageAdapter(vm.images,vm)
        initialize()
        // Stores the device's ANDROID_ID in prefs; uploadImageToFirebase reads the same ID again
        // to build its storage path.
        PrefsManager.deviceID = Settings.Secure.getString(
            context?.contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // Builds the brush bottom sheet once. Each swatch lookup uses `!!`, so a layout without
        // any of these ids throws here.
        dialog = BottomSheetDialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.bottom_sheet)


        val eraser = dialog.findViewById<ImageView>(R.id.eraser)
        val slider: Slider? = dialog.findViewById(R.id.slider)
        black = dialog.findViewById(R.id.black)!!
        red = dialog.findViewById(R.id.red)!!
        yellow = dialog.findViewById(R.id.yellow)!!
        orange=dialog.findViewById(R.id.orange)!!
        green = dialog.findViewById(R.id.green)!!
        blue = dialog.findViewById(R.id.blue)!!
        brown = dialog.findViewById(R.id.brown)!!
        binding.toolBar.setMToolBarListener(this)
        // When the flag is true, the progress dialog is closed and the view model's running
        // request job is cancelled; null and false are ignored.
        vm.cancelDialog.observe(viewLifecycleOwner) {
            if (it != null) {
                if (it){
                    progressDialog?.dismiss()
                    vm.apiCallJob?.cancel()

                }
            }
        }
        binding.camera.setOnClickListener {
            onOpenGallery()
        }
        // The two checks run in order. With the paint view visible, the tap opens the brush sheet.
        // With the pager visible, the first check is skipped and the second switches back to the
        // paint view, so one tap never does both.
        binding.fab.setOnClickListener {
            if (binding.paintView.visibility == View.VISIBLE)
            {
                dialog.show()
                 // Preloads the slider with the paint view's current pencil size before the
                 // sheet's listeners are wired.
                 slider?.value =binding.paintView.getCurrentPencilSize()

                red.setOnClickListener {
                    setViewColorAndSelectedState(red, R.color.red)

                }
                black.setOnClickListener {
                    setViewColorAndSelectedState(black, R.color.black)

                }
                yellow.setOnClickListener {
                    setViewColorAndSelectedState(yellow, R.color.yellow)

                }
                orange.setOnClickListener {
                    setViewColorAndSelectedState(orange, R.color.orange)

                }
                green.setOnClickListener {
                    setViewColorAndSelectedState(green, R.color.green)

                }
                blue.setOnClickListener {
                    setViewColorAndSelectedState(blue, R.color.blue)

                }
                brown.setOnClickListener {
                    setViewColorAndSelectedState(brown, R.color.brown)

                }


                // Limits the brush size range to 0..100.
                slider?.valueFrom = 0f
                slider?.valueTo = 100f
                slider?.addOnChangeListener { _, value, _ ->
                    binding.paintView.setCurrentPencilSize1(value)
                    binding.paintView.setCurrentPencilSize1(value)
                }

                eraser?.setOnClickListener {
                    toggleEraser(eraser)
                }
           }

            if (binding.viewpager2.visibility == View.VISIBLE)
           {
              // Restores the undo and redo states from the paint view's own history, because the
              // pager had been driving them.
              binding.undo.isEnabled = binding.paintView.canUndo()
             binding.redo.isEnabled = binding.paintView.canRedo()
             binding.paintView.visibility = View.VISIBLE
             binding.viewpager2.visibility = View.GONE
            }
        }
        binding.create.setOnClickListener {
           onSendClicked()
        }

        binding.inputText.imeOptions = EditorInfo.IME_ACTION_DONE
        binding.inputText.setRawInputType(InputType.TYPE_CLASS_TEXT)
        // Done stores the typed text in `vm.processingText` and hides the keyboard. Returning true
        // consumes the action, and any other action returns false and keeps its default handling.
        binding.inputText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                        vm.processingText = binding.inputText.text.toString()

                        vm.hideSoftKeyboard(requireActivity())

                        handled = true
                    }

                return handled
            }
        })
        binding.undo.setOnClickListener {
          onUndoClicked()
        }
        binding.redo.setOnClickListener {
        onRedoClicked()
        }
        // Undo is disabled only on the first page and redo only on the last. For example, with 3
        // pages, position 2 enables undo and disables redo, while position 0 disables both and
        // then re-enables redo through the `position <= 0` branch. With a single page, position 0
        // is also the last page, so redo stays disabled.
        binding.viewpager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (position == 0) {
                    binding.undo.isEnabled = false
                    binding.redo.isEnabled = false

                } else {
                    binding.undo.isEnabled = true

                }
                if (adapter?.itemCount!! - 1 == position) {
                    binding.redo.isEnabled = false

                } else if (position <= 0 || vm.images.isNotEmpty() || adapter?.itemCount != 0) {
                    binding.redo.isEnabled = true

                }
            }
        })
        binding.clear.setOnClickListener{
           onNewClicked()
        }
        binding.saveToPhoneIcon.setOnClickListener {
           onSaveClicked()
        }
        // True mirrors the paint view's undo/redo availability; false or null disables both
        // buttons.
        vm.isPaintAvailable.observe(viewLifecycleOwner){
            if (it == true)
            {
                binding.undo.isEnabled = binding.paintView.canUndo()
                           binding.redo.isEnabled = binding.paintView.canRedo()
            }
            else
            {
                binding.undo.isEnabled = false
                binding.redo.isEnabled = false
            }
        }


        // Listens to the `ai/controlnet` node. Each change whose snapshot exists is read as a map,
        // and only its values are handed to `vm.localSDLinks`.
        val dataRef = FirebaseDatabase.getInstance().reference
        val controlNetRef = dataRef.child("ai").child("controlnet")

        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    val post = dataSnapshot.value as HashMap<*, *>
                    Log.d(TAG, "onDataChange: ${post.values}")
                    vm.localSDLinks(post.values)
                }
            }
            override fun onCancelled(databaseError: DatabaseError) {
            }
        }
        controlNetRef.addValueEventListener(postListener)
        // Captures the reference and the listener so onDestroyView can remove exactly this
        // registration.
        removeControlNetListener = { controlNetRef.removeEventListener(postListener) }

        vm.currentLocalSDLinks.observe(viewLifecycleOwner){
            if (it != null)
            {
                // Keeps the latest links locally so callImageToImagePost can pass them without
                // reading LiveData.
                currentLocalSDLinks = it as MutableCollection<String>

            }
        }
        // Each generated bitmap becomes the current image and is appended to the history. The
        // adapter is then rebuilt and the pager is shown. Scrolling is posted so it runs after the
        // new adapter is attached, landing on the newest page. When the list grows from 1 to 2
        // entries, undo is enabled because there is now an earlier page.
        vm.imageToImageImageBitmap.observe(viewLifecycleOwner){
            it?.let { bitmap ->
                vm.image = bitmap
                vm.images.add(vm.image!!)
                binding.toolBar.showShareButton(true)
                binding.saveToPhoneIcon.isEnabled = true
                binding.paintView.visibility = View.GONE
                binding.viewpager2.visibility = View.VISIBLE
                adapter = ImageAdapter(vm.images, vm)
                binding.viewpager2.adapter = adapter
                adapter?.notifyDataSetChanged()
                binding.viewpager2.post {
                    binding.viewpager2.setCurrentItem(vm.images.lastIndex)
                }
                // Puts the prompt that produced this result back into the input field.
                binding.inputText.setText(vm.processingText, TextView.BufferType.EDITABLE)
                if (vm.images.size == 2) {
                    binding.undo.isEnabled = true
                }
                vm.dismissProgressDialog(progressDialog)
            }
        }

    }

    /**
     * Reads the EXIF orientation from the picked image and maps it to 90, 180 or 270 degrees.
     * Every other value, including the flipped orientations, gives 0, as do a null stream and an
     * IOException. The stream is closed in `finally` even if parsing throws.
     */
    private fun getRotation(contentResolver: ContentResolver, selectedImage: Uri): Int {
        var rotation = 0
        try {
            val imageStream = contentResolver.openInputStream(selectedImage)
            if (imageStream != null) {
                try {
                    val exif = ExifInterface(imageStream)
                    val orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL
                    )
                    when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> rotation = 90
                        ExifInterface.ORIENTATION_ROTATE_180 -> rotation = 180
                        ExifInterface.ORIENTATION_ROTATE_270 -> rotation = 270
                    }
                } finally {
                    imageStream.close()
                }
                return rotation
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return rotation
    }
    /**
     * Handles a gallery pick by clearing the canvas, decoding the URI to a bitmap, undoing the
     * camera rotation and registering the result as the user's upload. Save stays disabled because
     * nothing has been generated yet. Glide then draws the picture into the paint view, which is
     * made visible.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // here we check the requestCode with the request code we sent and RESULT_OK with the activity result for image fetching
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.data != null) {
            val uri = data.data
            // Clearing happens before the null check, so any accepted result with data wipes the
            // current strokes.
            binding.paintView.clear()
            if (uri != null) {
                val rotation =
                    getRotation(requireContext().contentResolver, uri)
                binding.saveToPhoneIcon.isEnabled = false
                vm.image = vm.uriToBitmap(requireContext(), uri)
                vm.image = rotateBitmap(vm.image, rotation)
                vm.setUserUploadedImage(vm. image)
                binding.viewpager2.visibility = View.GONE
               binding.paintView.visibility = View.VISIBLE
                Glide.with(requireContext())
                    .load(vm.image)
                    .into(binding.paintView)

            }
        }
    }

    /**
     * Counts requests in prefs and shows the interstitial only when the count equals exactly 5, so
     * it appears once rather than every fifth time. The prompt gets a prefix: an input of `a cat`
     * is sent as `Scribble a cat`.
     */
    private fun callImageToImagePost(loadingDialog: ProgressDialog?) {
        PrefsManager.imageLoaded = PrefsManager.imageLoaded + 1
        if (PrefsManager.imageLoaded == 5) {
            showInterstitial()
        }
        vm.setUserInput("Scribble ${binding.inputText.text}")
        vm.sendImageToImage(loadingDialog,currentLocalSDLinks)
    }

    /**
     * Renders the view into an ARGB_8888 bitmap of the same size. A view that has not been laid
     * out has zero width or height, and `Bitmap.createBitmap` throws for that.
     */
    private fun getBitmapFromView(view: CustomPaintView): Bitmap {
        val bitmap: Bitmap = Bitmap.createBitmap(
            view.width, view.height,
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }
    /**
     * Marks an ad as loading and starts the banner request; the interstitial is loaded separately
     * from onResume.
     */
    private fun initialize() {

        mAdIsLoading = true

        loadBannerAd()

    }
    /**
     * Opens the media store picker; the chosen image comes back through onActivityResult under
     * PICK_IMAGE.
     */
    private fun onOpenGallery() {
        val galleryIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(galleryIntent, PICK_IMAGE)
    }

    /**
     * Deselects every swatch and flips the paint view's eraser mode. The eraser icon's selected
     * state is toggled on its own rather than read from that mode.
     */
    private fun toggleEraser(eraser: ImageView) {
        val views = arrayOf(red, yellow, orange, green, blue, brown, black)
        views.forEach {
            it.isSelected = false
        }
        binding.paintView.setEraserModeEnabled(!binding.paintView.isEraserModeEnabled)
        eraser.isSelected = !eraser.isSelected
        Log.d(TAG, "onViewCreated: ${eraser.isSelected}")
    }
    /**
     * In paint mode, the canvas is captured, cached and uploaded, and the request is sent only
     * after Storage returns a download URL. In pager mode, the request is sent straight away with
     * the state already held by the view model. Nothing happens in this method when neither view
     * is visible.
     */
    private fun onSendClicked() {
        progressDialog?.show()
        // we send the drawn bitmap if the paint view is visible
        if (binding.paintView.visibility == View.VISIBLE) {
            val bitmap = getBitmapFromView(binding.paintView)
            val uri = getImageUriFromBitmap(bitmap)
            vm.image = bitmap

            uploadImageToFirebase(uri)
        } else if (binding.viewpager2.visibility == View.VISIBLE) {
            callImageToImagePost(progressDialog)
        }

    }

    /**
     * Uploads to a fixed file name under the device's ID, so each upload replaces that device's
     * previous sketch. On success, the download URL is fetched, stored in the view model, and only
     * then is the image-to-image request sent. On failure, the progress dialog is closed and a
     * toast shows the error.
     */
    private fun uploadImageToFirebase(uri: Uri?) {
        showProgressIndicator()
        if (uri != null) {
            val deviceID: String = Settings.Secure.getString(
                context?.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            val uploadTask = FirebaseStorage.getInstance().reference
                .child("SketchAI/images/$deviceID/sketchAI.jpg")
                .putFile(uri)

            uploadTask.addOnPausedListener {
                Log.d("ContentValues", "Upload is paused")
            }.addOnSuccessListener { taskSnapshot ->
                taskSnapshot.storage.downloadUrl.addOnSuccessListener {
                    vm.setImageUrl(it.toString())
                    callImageToImagePost(progressDialog)
                }
            }.addOnFailureListener { e ->
                print(e.message)
                progressDialog?.dismiss()
                context?.let { Toast.makeText(it, "Upload failed: ${e.message}", Toast.LENGTH_SHORT).show() }
            }
        }
    }

    /**
     * In pager mode, undo moves back one page, and the page callback updates the buttons. In paint
     * mode, it undoes a stroke and refreshes both buttons from the paint view.
     */
    private fun onUndoClicked() {

        if (binding.viewpager2.visibility == View.VISIBLE) {
            val position = binding.viewpager2.currentItem
            if (position > 0) {
                binding.viewpager2.setCurrentItem(position - 1)
            }
        }
        if (binding.paintView.visibility == View.VISIBLE) {
            binding.paintView.undo()
            binding.redo.isEnabled = binding.paintView.canRedo()
            binding.undo.isEnabled = binding.paintView.canUndo()

        }
    }

    /**
     * Moves forward one page, up to the last index of `vm.images`; with 3 images, position 2 is a
     * no-op. In paint mode, it redoes a stroke instead.
     */
    private fun onRedoClicked() {
        if (binding.viewpager2.visibility == View.VISIBLE) {
            val position = binding.viewpager2.currentItem
            if (position < vm.images.size - 1) {
                binding.viewpager2.setCurrentItem(position + 1)
            }
        }
        if (binding.paintView.visibility == View.VISIBLE) {
            binding.paintView.redo()
            binding.undo.isEnabled = binding.paintView.canUndo()
            binding.redo.isEnabled = binding.paintView.canRedo()
        }
    }

    /**
     * Resets to a blank canvas. It turns the eraser off, drops the uploaded image from the view
     * model, hides the pager, and disables share, save, undo and redo.
     */
    private fun onNewClicked() {
        binding.paintView.setEraserModeEnabled(false)
        binding.toolBar.showShareButton(false)
        vm.setUserUploadedImage(null)
        binding.viewpager2.visibility = View.GONE
        binding.paintView.visibility = View.VISIBLE
        binding.paintView.clear()
        binding.paintView.removeImage()
        binding.undo.isEnabled = false
        binding.redo.isEnabled = false
        binding.saveToPhoneIcon.isEnabled = false

    }

    /**
     * Saving is delegated to the view model, which receives the progress dialog to manage.
     */
    private fun onSaveClicked() {
        vm.saveImage(requireActivity(), progressDialog)
    }

    /**
     * Compresses the source to JPEG only so the bounds-only decode can report its width and
     * height, then copies the whole bitmap through a rotation matrix with filtering. A 400x300
     * source rotated 90 degrees becomes 300x400. A null source returns null.
     */
    private fun rotateBitmap(source: Bitmap?, angle: Int): Bitmap? {
        val matrix = Matrix()
        matrix.postRotate(angle.toFloat())
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        val baos = ByteArrayOutputStream()
        source?.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val picByteArray = baos.toByteArray()
        // only the bounds are decoded, to read the source size
        BitmapFactory.decodeByteArray(picByteArray, 0, baos.size(), options)
        val sourceWidth = options.outWidth
        val sourceHeight = options.outHeight
        return source?.let { Bitmap.createBitmap(it, 0, 0, sourceWidth, sourceHeight, matrix, true) }
    }
    /**
     * Picking a colour leaves eraser mode, resolves the colour resource into the paint view, marks
     * the tapped swatch selected and clears the other six. A null view only turns the eraser off.
     */
    private fun setViewColorAndSelectedState(view: View?, color: Int) {
        if (binding.paintView.isEraserModeEnabled) {
            binding.paintView.setEraserModeEnabled(false)
        }
        view?.let {
            val color = ContextCompat.getColor(requireContext(), color)
            binding.paintView.setColor(color)
            it.isSelected = true

            val views = arrayOf(red, yellow, orange, green, blue, brown, black)
            views.toList().filter { item ->item != it }.forEach {
                it.isSelected = false
            }
        }

    }
    /**
     * Writes the current image to the cache, then shares its content URI with a caption and the
     * app URL. The read-permission flag lets the receiving app open the URI. Any exception along
     * the way ends in a toast instead of a crash.
     */
    private fun shareImage() {

        try {

            val shareIntent = Intent(Intent.ACTION_SEND)
            val uri: Uri = shareableBitmap(vm.image)
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "'Made with SketchAI'\n " + AppConstants.APP_URL
            )
            shareIntent.type = "image/*"
            shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            startActivity(
                Intent.createChooser(
                    shareIntent, context?.getString(
                        R.string.share
                    )
                )
            )
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "Please search for text first", Toast.LENGTH_SHORT)
                .show()

        }
    }
    /**
     * Same caching as getImageUriFromBitmap but accepts a null bitmap. In that case nothing is
     * compressed, yet a URI for the empty file is still returned.
     */
    private fun shareableBitmap(bitmap: Bitmap?): Uri {
        val cachePath = File(requireContext().externalCacheDir, "sketchai/")
        cachePath.mkdirs()
        val filename = (System.currentTimeMillis() / 1000).toString()
        val file = File(
            cachePath, "sketchai$filename.png"
        )
        try {
            val stream: OutputStream = FileOutputStream(file)
            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, stream)
            stream.flush()
            stream.close()
        } catch (ignored: IOException) {
        }
        return FileProvider.getUriForFile(
            requireContext(),
            requireContext().applicationContext.packageName.toString() + ".provider",
            file
        )
    }

    /**
     * Does nothing when no interstitial is loaded.
     */
    private fun showInterstitial() {
        interstitialAds?.show(requireActivity())
    }
    override fun onNextButtonPressed() {
        TODO("Not yet implemented")
    }

    override fun onPreviousButtonPressed() {
        TODO("Not yet implemented")
    }

    override fun onSettingsButtonPressed() {
        TODO("Not yet implemented")
    }

    override fun onRefreshButtonPressed() {
        TODO("Not yet implemented")
    }

    override fun onUpgradeButtonPressed() {}

    /**
     * Shares only when a current image exists.
     */
    override fun onShareButtonPressed() {
        vm.image?.let { shareImage() }
    }

    override fun onToolBarBackPressed() {
        TODO("Not yet implemented")
    }
    /**
     * Creates and shows a new dialog bound to the view model only when none is showing, replacing
     * the stored reference; a dialog already on screen is kept.
     */
    private fun showProgressIndicator() {
        if(!(progressDialog?.isShowing == true)) {
            progressDialog =
                ProgressDialog.newInstance(requireContext(), vm)
            progressDialog?.show()
        }




    }
}
