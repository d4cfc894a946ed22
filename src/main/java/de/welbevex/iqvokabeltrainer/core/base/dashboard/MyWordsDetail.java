/*
 * Edits one own word: two text fields for the original and German text, plus a picture from the
 * camera or the gallery. The cancel and OK buttons both leave through onBackPressed. Text is
 * copied into the vocable on every editor action and before a picture is requested. A chosen
 * picture is saved as a full image and a thumbnail under a numbered file name derived from the
 * existing own words. OK stores the word only if it has text or a picture.
 */
package de.welbevex.iqvokabeltrainer.core.base.dashboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalia.mUtils.BitmapUtils;
import com.jalsalia.mUtils.CameraUtils;
import com.jalsalia.mUtils.InputMethodManagerUtils;
import com.jalsalia.mUtils.classes.HandlerUtils;
import com.jalsalia.mUtils.classes.MWActivity;
import com.jalsalia.mUtils.classes.MWViewFlipper;

import de.welbevex.iqvokabeltrainer.core.R;
import de.welbevex.iqvokabeltrainer.core.base.Vocable;
import de.welbevex.iqvokabeltrainer.core.base.Vocables;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyWordsDetail extends LinearLayout implements MWViewFlipper.MWViewFlipperDidDisappearDelegate {

	TextView originalTextView, germanTextView;
	ImageView imageView;

	Vocable vocable;

	/**
	 * Quality value passed to saveToInternalStorage for both saved pictures;
	 * sizeRelativeToScreenDiagonal goes to both the gallery picker and the camera.
	 */
	private final int quality = 100;
	private final double sizeRelativeToScreenDiagonal = 0.5;
	/**
	 * Flag read by the layout listener; assignBitmapToGUI sets it back to true when it shows the
	 * top layout again.
	 */
	private boolean hideTopLayout = true;

	public MyWordsDetail(Context context, Vocable vocable) {

		super(context);

		View.inflate(context, R.layout.mywords_detail, this);

		// set vocable
		this.vocable = (vocable == null) ? new Vocable(Vocables.getNewID()) : vocable;

		this.vocable.setImageStoredInLocalStorage(true);

		// get elements
		imageView = (ImageView) findViewById(R.id.myWordsDetail_ImageView);
		originalTextView = (TextView) findViewById(R.id.myWordsDetail_vocableEditText);
		germanTextView = (TextView) findViewById(R.id.myWordsDetailGermanEditText);

		final View activityRootView = findViewById(R.id.myWords_RootFrameLayout);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				// Whenever the rootView gets larger or smaller the
				// Keyboard is displayed or not here.
				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
				if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...

					// On each layout pass with a height gap over 100 pixels, the top layout's
					// visibility is flipped only while the flag is false. The flag alternates on
					// every such pass, so only every second one flips it.
					if (hideTopLayout == false) {
						MyWordsDetail.this.findViewById(R.id.mywords_toplayout).setVisibility(MyWordsDetail.this.findViewById(R.id.mywords_toplayout).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
						hideTopLayout = true;
					}
					else {
						hideTopLayout = false;
					}
				}
			}
		});

		findViewById(R.id.myWords_RootFrameLayout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManagerUtils.hideHeyboard(v);
			}
		});

		originalTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean handled = false;

				saveTextFieldTextToVocable();

				// A non-null KeyEvent moves focus on to the German field. For other editor actions
				// the text is still saved, but the event is reported as unhandled.
				if (event != null) {

					germanTextView.setFocusableInTouchMode(true);
					germanTextView.requestFocus();
					handled = true;
				}

				return handled;
			}
		});

		germanTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean handled = false;

				saveTextFieldTextToVocable();

				if (event != null) {

					InputMethodManagerUtils.hideHeyboard(v);
					handled = true;
				}

				return handled;
			}
		});

		findViewById(R.id.myWordsDetail_CameraImageView).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				takePicture();
			}
		});

		findViewById(R.id.myWordsDetail_CancelImageView).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cancel removes this vocable from the own words before leaving the view.
				Vocables.removeMyWord(MyWordsDetail.this.vocable);

				MWActivity.getCurrentRunningActivity().onBackPressed();
			}
		});

		findViewById(R.id.myWordsDetail_okImageView).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				addMyWord();

				MWActivity.getCurrentRunningActivity().onBackPressed();
			}
		});

		findViewById(R.id.myWordsDetail_AlbumImageView).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				pickImageFromGallery();
			}
		});

		updateGui();

	}

	private void saveTextFieldTextToVocable() {

		String orgText = originalTextView.getText().toString();
		String transText = germanTextView.getText().toString();

		vocable.setOriginalText(orgText);
		vocable.setTranslatedText(transText);
	}

	/**
	 * A picture counts as present when a 128x128 thumbnail can be built; that test bitmap is
	 * recycled right away. With empty texts and no picture nothing is added. With text but no
	 * picture, the vocable gets the dummy image before it is added.
	 */
	private void addMyWord() {

		saveTextFieldTextToVocable();

		String orgText = vocable.getOriginalText();
		String transText = vocable.getTranslatedText();

		Bitmap b = vocable.getMyWordThumbnail(getContext(), 128, 128);

		boolean hasBitmap = b != null;
		if (b != null)
			b.recycle();

		boolean hasText = (orgText != null && orgText.length() > 0) || (transText != null && transText.length() > 0);

		if (hasText || hasBitmap) {

			if (hasText == true && hasBitmap == false) {
				vocable.changeImageToDummyImage();
			}

			Vocables.addMyWord(vocable);
		}
	}

	private void updateGui() {

		imageView.setImageBitmap(vocable.getBitmap(getContext(), imageView.getWidth(), imageView.getHeight()));
		originalTextView.setText(vocable.getOriginalText());
		germanTextView.setText(vocable.getTranslatedText());
	}

	private void pickImageFromGallery() {

		// Text is stored first because the picked image only arrives later through the delegate.
		saveTextFieldTextToVocable();

		String selectPictureString = MWActivity.getCurrentRunningActivity().getResources().getString(R.string.selectPictureString);

		CameraUtils.startImagePicker(getContext(), selectPictureString, sizeRelativeToScreenDiagonal, new CameraUtils.StartImagePickerDelegate() {

			@Override
			public void imagePickerDidFinish(Bitmap bitmap) {

				assignBitmapToGUI(bitmap);
			}
		});
	}

	private void takePicture() {

		saveTextFieldTextToVocable();

		CameraUtils.startCamera(sizeRelativeToScreenDiagonal, new CameraUtils.StartCameraDelegate() {

			@Override
			public void cameraDidFinish(Bitmap bitmap) {

				assignBitmapToGUI(bitmap);
			}
		});
	}

	private void assignBitmapToGUI(Bitmap bitmap) {

		if (bitmap != null) {

			// The number is taken before setImageFileName is called, because
			// getCurrentVocableIndex reuses the vocable's own file name once it has one.
			int currentVocableIndexBeforeChange = getCurrentVocableIndex();

			String fileName = getImageFileNameForId(currentVocableIndexBeforeChange);
			String fileNameThumb = getThumbnailImageFileNameForId(currentVocableIndexBeforeChange);

			vocable.setImageFileName(fileName);

			// save
			BitmapUtils.saveToInternalStorage(BitmapUtils.scale(getContext(), bitmap, 512, 512, true), quality, getContext(), "pictures", fileName);
			BitmapUtils.saveToInternalStorage(BitmapUtils.scale(getContext(), bitmap, 175, 175, true), quality, getContext(), "pictures", fileNameThumb);

			// The source bitmap is recycled once both scaled copies are saved and must not be used
			// after this.
			bitmap.recycle();

			updateGui();

			// After 300 ms the top layout is made visible and the flag reset, undoing any hiding
			// done by the keyboard listener.
			HandlerUtils.postDelayed(300, new Runnable() {

				@Override
				public void run() {
					MyWordsDetail.this.hideTopLayout = true;
					MyWordsDetail.this.findViewById(R.id.mywords_toplayout).setVisibility(View.VISIBLE);

				}
			});
		}
	}

	/**
	 * A vocable that already has an image keeps the number in its file name, so its files get
	 * overwritten; if that name does not match the pattern, the result is -1. Otherwise the result
	 * is one above the highest number among the own words. With welbevex_myWord3.jpg and
	 * welbevex_myWord7.jpg it is 8; with no matching names it is -1 + 1 = 0.
	 */
	private int getCurrentVocableIndex() {

		int index = -1;

		if (vocable.getImageFileName() != null) {
			index = getVocableIdFromImageFileName(vocable.getImageFileName());
		}
		else {
			for (Vocable voc : Vocables.getMyWords()) {

				if (voc.getImageFileName() != null) {

					int i = getVocableIdFromImageFileName(voc.getImageFileName());

					if (i > index) {
						index = i;
					}
				}
			}

			index++;
		}

		return index;
	}

	/**
	 * Gets for example "welbevex_myWord5.jpg" for the id 5
	 */
	private static String getImageFileNameForId(int id) {

		return "welbevex_myWord" + id + ".jpg";
	}

	/**
	 * Gets for example "welbevex_myWord5_thumb.jpg" for the id 5
	 */
	private static String getThumbnailImageFileNameForId(int id) {

		return "welbevex_myWord" + id + "_thumb.jpg";
	}

	/**
	 * Gets for example the id 5 for "welbevex_myWord5.jpg", or -1 if the name does not match
	 */
	private static int getVocableIdFromImageFileName(String imageFileName) {

		int returnInt = -1;

		// matches() needs the whole name to fit, so thumbnail names ending in _thumb.jpg give -1.
		// A digit run too large for an int makes parseInt throw NumberFormatException.
		Pattern p = Pattern.compile("welbevex_myWord(\\d+)[.]jpg");
		Matcher m = p.matcher(imageFileName);

		if (m.matches()) {
			String vocableID = m.group(1);

			returnInt = Integer.parseInt(vocableID);
		}

		return returnInt;
	}

	/**
	 * Hides the keyboard once this view has left the flipper.
	 */
	public void viewDidDisapearFromViewFlipper(MWViewFlipper viewFlipper) {

		InputMethodManagerUtils.hideHeyboard(this);
	}

}
