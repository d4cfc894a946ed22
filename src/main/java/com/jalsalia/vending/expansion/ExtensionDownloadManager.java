/*
 * Keeps a folder of extension files in the app's external files directory up to date.
 * expansionFilesDelivered either unzips an archive that is the folder's only file, or asks a
 * background task whether to download, comparing the file count with the expected vocable count
 * and a remote timestamp with the stored one. If needed, DownloadFile fetches the archive into
 * that folder, and Decompress unpacks and deletes it, then runs expansionFilesDelivered again to
 * confirm. The listener receives progress and a final success or failure. setActivity must be
 * called first, since every step reads paths and resources through mActivity.
 */
package com.jalsalia.vending.expansion;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.jalsalia.mUtils.SharedPreferencesUtils;

import de.welbevex.iqvokabeltrainer.core.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ExtensionDownloadManager
{
	private static ExtensionDownloadManager INSTANCE = null;
	private boolean allowZipFileWithoutDownload = false;

	private Activity mActivity = null;

	/**
	 * Holds the running download so cancelDownload can stop it.
	 */
	private DownloadFile asyncTask = null;
	private OnCompletionListener onCompletionListener = null;

	public static ExtensionDownloadManager get()
	{
		if (INSTANCE == null)
		{
			INSTANCE = new ExtensionDownloadManager();
		}
		return INSTANCE;
	}

	public void setActivity(Activity activity)
	{
		mActivity = activity;
	}

	public void setOnCompletionListener(OnCompletionListener listener)
	{
		onCompletionListener = listener;
	}

	public void expansionFilesDelivered()
	{
		File directory = mActivity.getExternalFilesDir("extension_files");

		// The fast path needs the folder to hold exactly the archive and nothing else, which is
		// the state after a download whose unzip did not complete.
		if (allowZipFileWithoutDownload && directory != null && directory.list().length == 1 && directory.list()[0].equals(mActivity
				.getString(R.string.CONST_extensionDataFileName)))
		{
			String zipFile = mActivity.getExternalFilesDir("extension_files") + File.separator + mActivity
					.getString(R.string.CONST_extensionDataFileName);
			String unzipLocation = mActivity.getExternalFilesDir("extension_files") + File.separator;

			Decompress d = new Decompress(zipFile, unzipLocation);
			d.unzip();
		}
		else
		{
			new AsyncTask<Void, Void, Boolean>()
			{
				@Override
				protected Boolean doInBackground(Void... params)
				{
					boolean needsDownload = false;

					try
					{
						// Too few entries forces a download, e.g. 120 files against an expected
						// 500; a missing folder counts the same.
						if (directory == null || directory.list().length < Integer
								.parseInt(mActivity.getString(R.string.CONST_number_of_vocables)))
						{
							needsDownload = true;
						}

						URL url = new URL(mActivity.getString(R.string.CONST_extensionDataFileURL) + mActivity
								.getString(R.string.CONST_extensionTimestampName));

						BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()), 8192);
						String timestamp = in.readLine();

						if (timestamp != null)
						{
							// The new timestamp is stored before the download starts; every later
							// failure path removes it, so an interrupted run compares unequal next
							// time and downloads again.
							if (needsDownload || !SharedPreferencesUtils.getString(mActivity, "extension_timestamp", "").equals(timestamp))
							{
								SharedPreferencesUtils.putString(mActivity, "extension_timestamp", timestamp);
								needsDownload = true;
							}
						}

						in.close();
					}
					catch (MalformedURLException e)
					{
						// Network failures keep whatever the file count decided, so an offline
						// start with complete files still reports success.
						return needsDownload;
					}
					catch (IOException e)
					{
						return needsDownload;
					}

					return needsDownload;
				}

				@Override
				protected void onPostExecute(Boolean result)
				{
					super.onPostExecute(result);

					// Success is reported only when nothing needs downloading; a download ends in
					// unzip, which calls expansionFilesDelivered again and reaches this branch
					// once the files and timestamp match.
					if (result)
					{
						asyncTask = new DownloadFile();
						asyncTask.execute(mActivity.getString(R.string.CONST_extensionDataFileURL) + mActivity
								.getString(R.string.CONST_extensionDataFileName));
					}
					else if (onCompletionListener != null)
					{
						onCompletionListener.onDownloadCompleted(true);
					}
				}
			}.execute();

		}
	}

	/**
	 * cancel(true) interrupts the task; its read loop also checks isCancelled, drops the stored
	 * timestamp and stops.
	 */
	public void cancelDownload()
	{
		if (asyncTask != null)
		{
			asyncTask.cancel(true);
			asyncTask = null;
		}
	}

	public interface OnCompletionListener
	{
		void onDownloadCompleted(final boolean wasSuccessful);

		void onProgressChanged(Integer... progress);
	}

	private class DownloadFile extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... sUrl)
		{
			try
			{
				URL url = new URL(sUrl[0]);

				URLConnection connection = url.openConnection();
				connection.connect();

				int fileLength = connection.getContentLength();

				File path = new File(mActivity.getExternalFilesDir("extension_files") + File.separator + mActivity
						.getString(R.string.CONST_extensionDataFileName));

				// A second stream is opened on the URL; the connection above serves only to read
				// the content length.
				InputStream input = new BufferedInputStream(url.openStream(), 8192);
				OutputStream output = new FileOutputStream(path);

				byte data[] = new byte[1024];

				long total = 0;

				int count;
				while ((count = input.read(data)) != -1)
				{
					// After cancellation AsyncTask calls onCancelled instead of onPostExecute, so
					// the partial file is neither unzipped nor reported to the listener.
					if (isCancelled())
					{
						SharedPreferencesUtils.remove(mActivity, "extension_timestamp");
						break;
					}

					// Progress is whole percent: 512000 of 2048000 bytes publishes 25; the long
					// total keeps total * 100 from overflowing an int on large files.
					total += count;
					// without a content length the bar stays at 0
					publishProgress(fileLength > 0 ? (int)(total * 100 / fileLength) : 0);
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			}
			catch (Exception e)
			{
				// Dropping the timestamp forces a new download on the next check, and the returned
				// message makes onPostExecute report failure.
				SharedPreferencesUtils.remove(mActivity, "extension_timestamp");
				return e.toString();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			super.onProgressUpdate(progress);

			if (onCompletionListener != null)
			{
				onCompletionListener.onProgressChanged(progress);
			}
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			// a failed download (result holds its error) is reported, not unzipped
			if (result != null)
			{
				if (onCompletionListener != null)
				{
					onCompletionListener.onDownloadCompleted(false);
				}
				return;
			}
			System.out.println("finished download, now unzip");

			String zipFile = mActivity.getExternalFilesDir("extension_files") + File.separator + mActivity
					.getString(R.string.CONST_extensionDataFileName);
			String unzipLocation = mActivity.getExternalFilesDir("extension_files") + File.separator;

			Decompress d = new Decompress(zipFile, unzipLocation);
			d.unzip();
		}
	}

	private class Decompress
	{
		private String mZipFile;
		private String mLocation;

		/**
		 * Creates the target folder up front so entries can be written even if the archive has no
		 * directory entries.
		 */
		public Decompress(String zipFile, String location)
		{
			mZipFile = zipFile;
			mLocation = location;

			dirChecker("");
		}

		public void unzip()
		{
			new AsyncTask<Void, Void, Boolean>()
			{
				@Override
				protected Boolean doInBackground(Void... params)
				{
					int numberOfFiles = 0;

					try
					{
						FileInputStream fin = new FileInputStream(mZipFile);
						BufferedInputStream bin = new BufferedInputStream(fin, 8192);
						ZipInputStream zin = new ZipInputStream(bin);
						// The trailing separator keeps a sibling folder whose name merely starts
						// with the same text from passing the check below.
						String basePath = new File(mLocation).getCanonicalPath() + File.separator;
						ZipEntry ze;
						while ((ze = zin.getNextEntry()) != null)
						{
							// skip entries that would end up outside the target directory
							if (!new File(mLocation + ze.getName()).getCanonicalPath().startsWith(basePath))
							{
								continue;
							}

							if (ze.isDirectory())
							{
								dirChecker(ze.getName());
							}
							else
							{
								// Entries are written straight under mLocation, so their parent
								// folders must already exist from an earlier directory entry or
								// the constructor.
								FileOutputStream fout = new FileOutputStream(mLocation + ze.getName());
								copyStream(zin, fout);
								zin.closeEntry();
								fout.close();

								numberOfFiles++;
							}

						}
						zin.close();

						// delete zip-file
						new File(mZipFile).delete();
						Log.v("Decompress", numberOfFiles + " files decompressed");

						return true;
					}
					catch (Exception e)
					{
						Log.e("Decompress", "unzip", e);
						SharedPreferencesUtils.remove(mActivity, "extension_timestamp");
					}

					return false;
				}

				@Override
				protected void onPostExecute(Boolean result)
				{
					super.onPostExecute(result);

					// Success loops back to expansionFilesDelivered, which now sees the unpacked
					// files and, unless the remote timestamp changed meanwhile, reports
					// completion.
					if (result)
					{
						expansionFilesDelivered();
					}
					else if (onCompletionListener != null)
					{
						onCompletionListener.onDownloadCompleted(false);
					}
				}
			}.execute();
		}

		/**
		 * Copies only the current entry, because ZipInputStream.read returns -1 at each entry's
		 * end; an IOException is logged and rethrown, so unzip reports failure.
		 */
		public void copyStream(InputStream in, OutputStream out) throws IOException
		{
			final int len = 2048;
			byte[] buf;
			int i;

			try
			{
				buf = new byte[len];
				for (;;)
				{
					i = in.read(buf);
					if (i == -1)
					{
						break;
					}
					out.write(buf, 0, i);
				}
				out.flush();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}

		/**
		 * Creates the folder with any missing parents; an empty name targets mLocation itself.
		 */
		private void dirChecker(String dir)
		{
			File f = new File(mLocation + dir);

			if (!f.isDirectory())
			{
				f.mkdirs();
			}
		}
	}
}
