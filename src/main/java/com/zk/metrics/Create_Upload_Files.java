/*
 * Builds the filler files that upload throughput tests send, and moves saved upload tests onto the
 * sizes those files cover. onCreate loads the shared ZKDatabase, binds the status views, then
 * starts two workers side by side. One is the LoadFiles task, which writes one file per entry of
 * sizes into the app's files directory. The other is a plain thread running getOldTests, which
 * rewrites stored FTP and HTTP upload sizes. LoadFiles reports each file on the UI thread and
 * records a free-space failure in errorString, which onPostExecute shows before opening
 * MainMenuList and finishing; toasts from either worker go through showToastError.
 */
package com.zk.metrics;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zk.metrics.database.TestInfo;
import com.zk.metrics.database.ZKDatabase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Upload files are required for use with T-put HTTP and FTP tests. This activity performs the creation of these files
 * as well as conversion on any older upload size formats.
 * 
 */

public class Create_Upload_Files extends Activity {

	private static final String TAG = "Create Upload Files";
	/**
	 * Shared singleton, filled by loadData in onCreate before either worker starts, so getOldTests
	 * reads tests that are already loaded.
	 */
	private ZKDatabase mDatabase;
	private ProgressBar progressBar1;
	/**
	 * textView1 is the running status line; the file at sizes index i reports in textView(i + 2),
	 * so the 17 sizes use textView2 through textView18.
	 */
	private TextView textView1, textView2, textView3, textView4, textView5, textView6, textView7, textView8, textView9,
			textView10, textView11, textView12, textView13, textView14, textView15, textView16, textView17, textView18,
			textView19, textView20, textView21, textView22, textView23;

	/**
	 * Byte counts kept as decimal strings and parsed with Integer or Long where used; 512000 is
	 * 500 × 1024, and each later value is a whole number of MiB, e.g. 1048576 = 1024 × 1024 and
	 * 52428800 = 50 × 1048576.
	 */
	private static final String SIZE_1_UPLOAD = "512000";
	private static final String SIZE_2_UPLOAD = "1048576";
	private static final String SIZE_3_UPLOAD = "2097152";
	private static final String SIZE_4_UPLOAD = "4194304";
	private static final String SIZE_5_UPLOAD = "8388608";

	private static final String SIZE_6_UPLOAD = "10485760";
	private static final String SIZE_7_UPLOAD = "16777216";
	private static final String SIZE_8_UPLOAD = "20971520";
	private static final String SIZE_9_UPLOAD = "33554432";
	private static final String SIZE_10_UPLOAD = "41943040";

	private static final String SIZE_11_UPLOAD = "52428800";
	private static final String SIZE_12_UPLOAD = "67108864";
	private static final String SIZE_13_UPLOAD = "104857600";
	private static final String SIZE_14_UPLOAD = "134217728";
	private static final String SIZE_15_UPLOAD = "268435456";

	private static final String SIZE_16_UPLOAD = "536870912";
	/**
	 * 1073741824 is 2^30, which still fits in an int, as getOldTests needs when it parses these
	 * values with Integer.
	 */
	private static final String SIZE_17_UPLOAD = "1073741824";
	/**
	 * Must stay in ascending order: getOldTests snaps a size to sizes[i] when it lies strictly
	 * between sizes[i] and sizes[i + 1], and LoadFiles creates files smallest first, so a space
	 * failure leaves only the larger ones unmade.
	 */
	final String[] sizes = { SIZE_1_UPLOAD, SIZE_2_UPLOAD, SIZE_3_UPLOAD, SIZE_4_UPLOAD, SIZE_5_UPLOAD, SIZE_6_UPLOAD,
			SIZE_7_UPLOAD, SIZE_8_UPLOAD, SIZE_9_UPLOAD, SIZE_10_UPLOAD, SIZE_11_UPLOAD, SIZE_12_UPLOAD,
			SIZE_13_UPLOAD, SIZE_14_UPLOAD, SIZE_15_UPLOAD, SIZE_16_UPLOAD, SIZE_17_UPLOAD };
	/**
	 * Parallel to sizes by index; each name serves both as the file name under getFilesDir and as
	 * the label shown in the status views.
	 */
	final String[] size_names = { "500K", "1M", "2M", "4M", "8M", "10M", "16M", "20M", "32M", "40M", "50M", "64M",
			"100M", "128M", "256M", "512M", "1G" };

	/**
	 * Each array and string pair is 1024 characters long; new String copies the array when the
	 * class is initialised, and each write in LoadFiles appends one such string plus a newline.
	 */
	static final char[] longLineChars1 = new char[1024];
	static final String longLine1 = new String(longLineChars1);
	static final char[] longLineChars2 = new char[1024];
	static final String longLine2 = new String(longLineChars2);
	static final char[] longLineChars3 = new char[1024];
	static final String longLine3 = new String(longLineChars3);
	static final char[] longLineChars4 = new char[1024];
	static final String longLine4 = new String(longLineChars4);
	static final char[] longLineChars5 = new char[1024];
	static final String longLine5 = new String(longLineChars5);
	static final char[] longLineChars6 = new char[1024];
	static final String longLine6 = new String(longLineChars6);
	static final char[] longLineChars7 = new char[1024];
	static final String longLine7 = new String(longLineChars7);
	static final char[] longLineChars8 = new char[1024];
	static final String longLine8 = new String(longLineChars8);
	static final char[] longLineChars9 = new char[1024];
	static final String longLine9 = new String(longLineChars9);
	static final char[] longLineChars10 = new char[1024];
	static final String longLine10 = new String(longLineChars10);
	static final char[] longLineChars11 = new char[1024];
	static final String longLine11 = new String(longLineChars11);
	static final char[] longLineChars12 = new char[1024];
	static final String longLine12 = new String(longLineChars12);
	static final char[] longLineChars13 = new char[1024];
	static final String longLine13 = new String(longLineChars13);
	static final char[] longLineChars14 = new char[1024];
	static final String longLine14 = new String(longLineChars14);
	static final char[] longLineChars15 = new char[1024];
	static final String longLine15 = new String(longLineChars15);
	static final char[] longLineChars16 = new char[1024];
	static final String longLine16 = new String(longLineChars16);
	static final char[] longLineChars17 = new char[1024];
	static final String longLine17 = new String(longLineChars17);
	static final char[] longLineChars18 = new char[1024];
	static final String longLine18 = new String(longLineChars18);
	static final char[] longLineChars19 = new char[1024];
	static final String longLine19 = new String(longLineChars19);
	static final char[] longLineChars20 = new char[1024];
	static final String longLine20 = new String(longLineChars20);
	/**
	 * Empty means no failure so far; the file loop's condition and onPostExecute both read it from
	 * different threads.
	 */
	String errorString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_files_progress);

		// Loaded here, before the task and thread below are started, since both read or change the
		// tests it holds.
		mDatabase = ZKDatabase.instance();
		mDatabase.loadData();
		// All views are looked up before LoadFiles runs, because the runnables it posts to the UI
		// thread write to them.
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		textView1 = (TextView) findViewById(R.id.file1);
		textView2 = (TextView) findViewById(R.id.file2);
		textView3 = (TextView) findViewById(R.id.file3);
		textView4 = (TextView) findViewById(R.id.file4);
		textView5 = (TextView) findViewById(R.id.file5);
		textView6 = (TextView) findViewById(R.id.file6);
		textView7 = (TextView) findViewById(R.id.file7);
		textView8 = (TextView) findViewById(R.id.file8);
		textView9 = (TextView) findViewById(R.id.file9);
		textView10 = (TextView) findViewById(R.id.file10);
		textView11 = (TextView) findViewById(R.id.file11);
		textView12 = (TextView) findViewById(R.id.file12);
		textView13 = (TextView) findViewById(R.id.file13);
		textView14 = (TextView) findViewById(R.id.file14);
		textView15 = (TextView) findViewById(R.id.file15);
		textView16 = (TextView) findViewById(R.id.file16);
		textView17 = (TextView) findViewById(R.id.file17);
		textView18 = (TextView) findViewById(R.id.file18);
		textView19 = (TextView) findViewById(R.id.file19);
		textView20 = (TextView) findViewById(R.id.file20);
		textView21 = (TextView) findViewById(R.id.file21);
		textView22 = (TextView) findViewById(R.id.file22);
		textView23 = (TextView) findViewById(R.id.file23);

		// The task and the thread below run at the same time, and nothing orders getOldTests
		// against file creation; either may raise toasts.
		LoadFiles load = new LoadFiles();
		load.execute();

		// getOldTests reads and saves the database and sleeps between toasts, so it runs off the
		// UI thread.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				getOldTests();
			}
		});
		thread.start();

	}

	/**
	 * Callable from any thread: the toast is built and shown on the UI thread, centred on screen,
	 * for Toast.LENGTH_LONG.
	 */
	public void showToastError(final String error) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}
		});
	}

	/**
	 * Moves FTP Upload and HTTP Upload tests, matched by type ignoring case, whose stored size is
	 * not one of sizes down to the nearest listed size below it. A size strictly between sizes[i]
	 * and sizes[i + 1] becomes sizes[i] with spinner position i; e.g. 3000000 lies between 2097152
	 * and 4194304, so it becomes 2097152 with spinner 2. Each such record is re-added and the
	 * database saved, whether or not a range matched.
	 */
	public void getOldTests() {
		Collection<TestInfo> tests = mDatabase.getTests();
		boolean updated = false;
		// An empty collection skips the whole pass, including both toasts.
		if (tests.size() > 0) {
			Iterator<TestInfo> recordSet = tests.iterator();
			while (recordSet.hasNext()) {
				TestInfo testRecord = recordSet.next();
				if (testRecord.getType().equalsIgnoreCase("FTP Upload")
						|| testRecord.getType().equalsIgnoreCase("HTTP Upload")) {
					int uploadFileSize = testRecord.getUploadFileSize();
					// Strings, so the stored int turned into its decimal text can be matched
					// against sizes directly; a size already listed skips the adjustment and the
					// save.
					ArrayList<String> uploadFileSizes = new ArrayList<String>();
					for (int i = 0; i < sizes.length; i++) {
						uploadFileSizes.add(sizes[i]);
					}
					if (!uploadFileSizes.contains(String.valueOf(uploadFileSize))) {
						for (int i = 0; i < sizes.length; i++) {
							try {
								// A size above 1073741824 passes the first test only at the last
								// index, where sizes[i + 1] throws and the catch sets 1073741824
								// without touching the spinner or updated. A size below 512000
								// matches no range and is kept as it is.
								if ((uploadFileSize > new Integer(sizes[i])) && (uploadFileSize < new Integer((sizes[i + 1])))) {
									updated = true;
									testRecord.setUploadFileSize(new Integer(sizes[i]));
									testRecord.setSpinnerSelection(i);
								}
							} catch (Exception e) {
								testRecord.setUploadFileSize(new Integer(sizes[i]));
							}
						}

						// Saving inside the loop writes the database once for each adjusted record
						// rather than once at the end.
						mDatabase.addTest(testRecord);
						mDatabase.saveData();
					}
				}
			}
			// Only records that matched a range set updated, so the catch path alone raises no
			// toast; the one-second sleep runs on this worker thread, not the UI thread.
			if (updated == true) {
				showToastError("Previous versions of HTTP Upload and FTP Upload detected.");
				try {
					Thread.sleep(1000);
					showToastError("Your upload file test sizes have been adjusted.");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Free space on the external storage path in whole MiB, with the remainder dropped. The cast
	 * to long before multiplying keeps the product from overflowing int; e.g. 4096-byte blocks ×
	 * 100000 available = 409600000 bytes, / 1048576 = 390.
	 */
	public long getAvaliableSpace() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		@SuppressWarnings("deprecation")
		long megAvailable = ((long) stat.getBlockSize() * stat.getAvailableBlocks()) / 1048576;
		return megAvailable;
	}

	/**
	 * Creates the files in sizes order, smallest first, in the background, and posts per-file
	 * status to the views through runOnUiThread. A normal return from doInBackground leads to
	 * onPostExecute; the IOException path cancels the task and leaves the screen itself.
	 */
	private class LoadFiles extends AsyncTask<InputStream, Long[], Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Runs off the UI thread and reaches views only through runOnUiThread; the params are not
		 * read, since execute() is called with none.
		 */
		@Override
		protected Void doInBackground(final InputStream... params) {
			Arrays.fill(longLineChars1, 'Z');
			Arrays.fill(longLineChars2, 'K');
			Arrays.fill(longLineChars3, 'M');
			Arrays.fill(longLineChars4, 'E');
			Arrays.fill(longLineChars5, 'T');
			Arrays.fill(longLineChars6, 'R');
			Arrays.fill(longLineChars7, 'I');
			Arrays.fill(longLineChars8, 'C');
			Arrays.fill(longLineChars9, 'S');
			Arrays.fill(longLineChars10, '!');
			Arrays.fill(longLineChars11, 'F');
			Arrays.fill(longLineChars12, 'T');
			Arrays.fill(longLineChars13, 'P');
			Arrays.fill(longLineChars14, 'U');
			Arrays.fill(longLineChars15, 'P');
			Arrays.fill(longLineChars16, 'L');
			Arrays.fill(longLineChars17, 'O');
			Arrays.fill(longLineChars18, 'A');
			Arrays.fill(longLineChars19, 'D');
			Arrays.fill(longLineChars20, '!');
			// Exactly 200 MB free already counts as too little.
			if (getAvaliableSpace() <= 200) {
				errorString = "Not enough free memory, can't create files.";
				showToastError("Your phone does not have enough free memory to create upload files. Please free up some memory and re-run ZK Metrics.");
			} else {
				// Once free space has run out, no further file is started.
				for (int i = 0; i < sizes.length && errorString.equals(""); i++) {
					final int sizeIndex = i;

					// Each size gets its own file in the app's internal files directory, named by
					// size_names, e.g. "500K" for 512000 bytes.
					final File file = new File(getApplicationContext().getFilesDir().getAbsolutePath() + "/"
							+ size_names[i]);
					// A file already at or beyond its target is kept and only labelled, e.g. an
					// existing 500K file of 512000 bytes or more; a shorter one is rebuilt from
					// empty.
					if (file.exists() && file.length() >= new Long(sizes[i])) {
						runOnUiThread(new Runnable() {
							public void run() {
								// Index i writes to textView(i + 2), so index 0 labels textView2
								// and index 16 labels textView18.
								if (sizeIndex == 0) {
									textView2.setText(size_names[sizeIndex] + " exists.");
								} else if (sizeIndex == 1) {
									textView3.setText(size_names[sizeIndex] + " exists.");
								} else if (sizeIndex == 2) {
									textView4.setText(size_names[sizeIndex] + " exists.");
								} else if (sizeIndex == 3) {
									textView5.setText(size_names[sizeIndex] + " exists.");
								} else if (sizeIndex == 4) {
									textView6.setText(size_names[sizeIndex] + " exists.");
								} else if (sizeIndex == 5) {
									textView7.setText(size_names[sizeIndex] + " exists.");
								} else if (sizeIndex == 6) {
									textView8.setText(size_names[sizeIndex] + " exists.");
								} else if (sizeIndex == 7) {
									textView9.setText(size_names[sizeIndex] + " exists.");
								} else if (sizeIndex == 8) {
									textView10.setText(size_names[sizeIndex] + " exists.");
								} else if (sizeIndex == 9) {
									textView11.setText(size_names[sizeIndex] + " exists.");
								} else if (sizeIndex == 10) {
									textView12.setText(size_names[sizeIndex] + " exists.");
								} else if (sizeIndex == 11) {
									textView13.setText(size_names[sizeIndex] + " exists.");
								} else if (sizeIndex == 12) {
									textView14.setText(size_names[sizeIndex] + " exists.");
								} else if (sizeIndex == 13) {
									textView15.setText(size_names[sizeIndex] + " exists.");
								} else if (sizeIndex == 14) {
									textView16.setText(size_names[sizeIndex] + " exists.");
								} else if (sizeIndex == 15) {
									textView17.setText(size_names[sizeIndex] + " exists.");
								} else if (sizeIndex == 16) {
									textView18.setText(size_names[sizeIndex] + " exists.");
								} else if (sizeIndex == 17) {
									textView19.setText(size_names[sizeIndex] + " exists.");
								} else if (sizeIndex == 18) {
									textView20.setText(size_names[sizeIndex] + " exists.");
								} else if (sizeIndex == 19) {
									textView21.setText(size_names[sizeIndex] + " exists.");
								} else if (sizeIndex == 20) {
									textView22.setText(size_names[sizeIndex] + " exists.");
								} else if (sizeIndex == 21) {
									textView23.setText(size_names[sizeIndex] + " exists.");
								}
							}
						});

					} else {
						runOnUiThread(new Runnable() {
							public void run() {

								// textView1 names the file currently being built; the per-file
								// view is only updated once the file is finished.
								textView1.setText("Creating " + size_names[sizeIndex] + " file...");
							}
						});

						try {
							// Opening a FileWriter without append truncates the file, so a shorter
							// copy left from an earlier run is dropped before writing starts.
							new FileWriter(file).close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						try {

							FileWriter writer = new FileWriter(file);
							// The same decimal string as sizes[i], read as a long so it compares
							// directly with file.length().
							long target_length = new Long(sizes[i]);

							// Append lines until the file reaches the target size or space runs out
							while (file.length() < target_length) {
								// Percent of the target already on disk, computed in long so
								// file.length() * 100 cannot overflow int for the 1G file; e.g.
								// 268435456 of 1073741824 gives 25.
								final int progressStatus = (int) ((file.length() * 100) / target_length);

								// The bar is set from a new thread started on each pass of this
								// loop, using the percent captured just above.
								Thread t = new Thread(new Runnable() {
									public void run() {
										progressBar1.setProgress(progressStatus);
									}
								});
								t.start();

								// Free space is checked again on every pass, so a large file stops
								// growing once free space falls to 200 MB. The break leaves this
								// file's loop, and errorString, which onPostExecute later shows,
								// ends the outer one.
								if (getAvaliableSpace() <= 200) {
									errorString = "Not enough free memory, can't create files.";

									showToastError("Your phone does not have enough free memory to create upload files. Please free up some memory and re-run ZK Metrics.");
									break;
								}
								// Each write adds one 1024-character string and a newline; the
								// length on disk is read again after each of up to 20 writes per
								// pass, and the first reading at or above target_length ends the
								// loop.
								writer.write(longLine1 + "\n");
								if (file.length() >= target_length) {
									break;
								}
								writer.write(longLine2 + "\n");
								if (file.length() >= target_length) {
									break;
								}
								writer.write(longLine3 + "\n");
								if (file.length() >= target_length) {
									break;
								}
								writer.write(longLine4 + "\n");
								if (file.length() >= target_length) {
									break;
								}
								writer.write(longLine5 + "\n");
								if (file.length() >= target_length) {
									break;
								}
								writer.write(longLine6 + "\n");

								// The seventh to twentieth strings follow the same rule in nested
								// form: each further write happens only while the file is still
								// short, and any check that finds the target reached breaks out.
								// The continue after the twentieth starts a new pass, which
								// repeats the free-space check.
								if (file.length() < target_length) {
									writer.write(longLine7 + "\n");
									if (file.length() < target_length) {
										writer.write(longLine8 + "\n");
										if (file.length() < target_length) {
											writer.write(longLine9 + "\n");
											if (file.length() < target_length) {
												writer.write(longLine10 + "\n");
												if (file.length() < target_length) {
													writer.write(longLine11 + "\n");
													if (file.length() < target_length) {
														writer.write(longLine12 + "\n");
														if (file.length() < target_length) {
															writer.write(longLine13 + "\n");
															if (file.length() < target_length) {
																writer.write(longLine14 + "\n");
																if (file.length() < target_length) {
																	writer.write(longLine15 + "\n");
																	if (file.length() < target_length) {
																		writer.write(longLine16 + "\n");
																		if (file.length() < target_length) {
																			writer.write(longLine17 + "\n");
																			if (file.length() < target_length) {
																				writer.write(longLine18 + "\n");
																				if (file.length() < target_length) {
																					writer.write(longLine19 + "\n");
																					if (file.length() < target_length) {
																						writer.write(longLine20 + "\n");
																						if (file.length() < target_length) {
																							continue;
																						} else {
																							break;
																						}
																					} else {
																						break;
																					}
																				} else {
																					break;
																				}
																			} else {
																				break;
																			}
																		} else {
																			break;
																		}
																	} else {
																		break;
																	}
																} else {
																	break;
																}
															} else {
																break;
															}
														} else {
															break;
														}
													} else {
														break;
													}
												} else {
													break;
												}
											} else {
												break;
											}
										} else {
											break;
										}
									} else {
										break;
									}
								} else {
									break;
								}
							}
							// close() flushes whatever the writer still holds, so the file's final
							// length can exceed the last length the loop read.
							System.gc();
							writer.close();
							// Same index-to-view mapping as the exists branch, with "created"
							// instead of "exists"; it runs after the loop whichever way the loop
							// ended.
							runOnUiThread(new Runnable() {
								public void run() {
									if (sizeIndex == 0) {
										textView2.setText(size_names[sizeIndex] + " created");
									} else if (sizeIndex == 1) {
										textView3.setText(size_names[sizeIndex] + " created");
									} else if (sizeIndex == 2) {
										textView4.setText(size_names[sizeIndex] + " created");
									} else if (sizeIndex == 3) {
										textView5.setText(size_names[sizeIndex] + " created");
									} else if (sizeIndex == 4) {
										textView6.setText(size_names[sizeIndex] + " created");
									} else if (sizeIndex == 5) {
										textView7.setText(size_names[sizeIndex] + " created");
									} else if (sizeIndex == 6) {
										textView8.setText(size_names[sizeIndex] + " created");
									} else if (sizeIndex == 7) {
										textView9.setText(size_names[sizeIndex] + " created");
									} else if (sizeIndex == 8) {
										textView10.setText(size_names[sizeIndex] + " created");
									} else if (sizeIndex == 9) {
										textView11.setText(size_names[sizeIndex] + " created");
									} else if (sizeIndex == 10) {
										textView12.setText(size_names[sizeIndex] + " created");
									} else if (sizeIndex == 11) {
										textView13.setText(size_names[sizeIndex] + " created");
									} else if (sizeIndex == 12) {
										textView14.setText(size_names[sizeIndex] + " created");
									} else if (sizeIndex == 13) {
										textView15.setText(size_names[sizeIndex] + " created");
									} else if (sizeIndex == 14) {
										textView16.setText(size_names[sizeIndex] + " created");
									} else if (sizeIndex == 15) {
										textView17.setText(size_names[sizeIndex] + " created");
									} else if (sizeIndex == 16) {
										textView18.setText(size_names[sizeIndex] + " created");
									} else if (sizeIndex == 17) {
										textView19.setText(size_names[sizeIndex] + " created");
									} else if (sizeIndex == 18) {
										textView20.setText(size_names[sizeIndex] + " created");
									} else if (sizeIndex == 19) {
										textView21.setText(size_names[sizeIndex] + " created");
									} else if (sizeIndex == 20) {
										textView22.setText(size_names[sizeIndex] + " created");
									} else if (sizeIndex == 21) {
										textView23.setText(size_names[sizeIndex] + " created");
									}
								}
							});

						} catch (IOException e) {
							// An open or write failure abandons the remaining sizes and leaves for
							// MainMenuList by the same route onPostExecute takes; errorString
							// stays empty here.
							e.printStackTrace();
							showToastError("File Creation Failed");
							Intent intent = new Intent(Create_Upload_Files.this, MainMenuList.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							Create_Upload_Files.this.finish();
							// already left: onCancelled, not onPostExecute, follows
							cancel(false);
							return null;
						}
					}
				}
			}

			// Reached after every size has been handled or after a free-space failure;
			// onPostExecute then runs on the UI thread with errorString telling the two apart.
			return null;
		}

		/**
		 * Shows the outcome in textView1, waits a second, then opens MainMenuList and finishes
		 * this activity so Back does not return to it.
		 */
		@Override
		protected void onPostExecute(Void result) {
			// errorString is set only by the space checks.
			if (errorString.equalsIgnoreCase("")) {
				textView1.setText("All upload files loaded.");
			} else {
				textView1.setText(errorString);
			}
			try {
				// The one-second wait runs on the UI thread, before the next screen is started.
				Thread.sleep(1000);
				Intent intent = new Intent(Create_Upload_Files.this, MainMenuList.class);
				// FLAG_ACTIVITY_NO_USER_ACTION keeps onUserLeaveHint from being called on this
				// activity, since the move was not started by the user.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				Create_Upload_Files.this.finish();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
