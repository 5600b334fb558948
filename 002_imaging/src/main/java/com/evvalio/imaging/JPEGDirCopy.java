package com.evvalio.imaging;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Copies a whole directory tree of image files down to a smaller size.
 */
public class JPEGDirCopy {
	/**
	 * Shared by every ResizeRunnable this instance queues; it holds the settings and the written
	 * count and size totals.
	 */
	CopyModel copyModel=new CopyModel();
	/**
	 * Copy-on-write lets a GUI add a listener while a count is being announced, without a
	 * ConcurrentModificationException.
	 */
	private final List<CounterListener> listeners = new CopyOnWriteArrayList<CounterListener>();
	
	public static void main(String[] args) {
		String usage="JPEGDirCopy original_directory_name copied_directory_name "
			+"width_in_pixels height_in_pixels quality(0.1 - 0.9, 0.8 default) "
			+"maximise_compatibility(true|false) UltraQuality(true|false) degrain(true|false)";
		// Exactly eight arguments are needed, in the order given by the usage text.
		if (args.length!=8) {
			System.err.println("Incorrect number of arguments:\n"+usage);
			System.exit(-1);
		}
		File topDir=new File(args[0]);
		File outDir=new File(args[1]);
		try {
			// Canonical paths catch the same directory written two ways, such as relative versus
			// absolute.
			if (topDir.getCanonicalPath().equals(outDir.getCanonicalPath())) {
				System.err.println("Output directory cannot be the same as input directory.");
				System.exit(-1);
			}
		} catch (IOException ioEx) {
			System.err.println("Unable to compare the input and output directories to check that they are not the same.\n" + ioEx);
			System.exit(-1);
		}
		int argsWidth = CopyModel.DEF_OUT_WIDTH;
		int argsHeight = CopyModel.DEF_OUT_HEIGHT;
		float argsQuality = CopyModel.DEF_QUALITY;
		try {
			argsWidth=Integer.parseInt(args[2]);
			argsHeight=Integer.parseInt(args[3]);
			argsQuality=Float.parseFloat(args[4]);
		} catch (NumberFormatException numFormEx) {
			System.err.println("Unable to parse one of the input numbers.\n" + numFormEx +"\n" + usage);
			System.exit(-1);
		}
		// Boolean.valueOf gives false for anything but "true" in any case. Argument 5 is baseline,
		// 6 ultra quality and 7 degrain.
		boolean argsBaseline=Boolean.valueOf(args[5]);
		boolean argsDegrain=Boolean.valueOf(args[7]);
		boolean argsUltraQual=Boolean.valueOf(args[6]);

		JPEGDirCopy copier=new JPEGDirCopy(argsWidth,argsHeight,argsQuality,argsBaseline,argsUltraQual,argsDegrain);
		copier.launchOnAllCores(topDir,outDir);
	}

	/**
	 * Launch the copytree and shrink images process.
	 * Create a pool of threads so we can use as many threads
	 * as we have cores in this computer.
	 */
	public void launchOnAllCores(File topDir, File outDir) {
		int coreCount=Runtime.getRuntime().availableProcessors();
		// One thread more than the number of cores.
		int maxThreadCount=coreCount+1;
		// A small queue of runnable tasks that have not started yet.
		ArrayBlockingQueue<Runnable> inputTask=new ArrayBlockingQueue<Runnable>(2);
		// Create the Executor
		ThreadPoolExecutor taskExecutor=new ThreadPoolExecutor(
				maxThreadCount,
				maxThreadCount,
				0L,
				TimeUnit.MILLISECONDS,
				inputTask
		);
		// Sort out what to do if the queue is full. Will want main thread to stall, rather than complain, and just wait for workers to free up a bit.
		taskExecutor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
			@Override
			public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
				try {
					// put blocks the walking thread until a worker frees queue space. This
					// throttles shrinkTree so that at most two tasks wait unstarted.
					executor.getQueue().put(r);
				}
				catch (InterruptedException e) {
					// execution interrupted
				}
			}
		});
		// Launch the processing.
		shrinkTree(topDir, outDir, taskExecutor);
		// Shutdown the ThreadPoolExecutor and wait for the finish.
		taskExecutor.shutdown();
		// With Long.MAX_VALUE the wait is effectively unbounded, so the count below includes every
		// finished task.
		try {
			// Waits until all tasks have finished.
			taskExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
		}
		catch (InterruptedException e) {
			// execution interrupted
		}
		announceWrittenCount(copyModel.getWrittenCount());
	}

	/**
	 * Construct with default settings.
	 */
	public JPEGDirCopy() {
		this(CopyModel.DEF_OUT_WIDTH,CopyModel.DEF_OUT_HEIGHT,CopyModel.DEF_QUALITY,
				CopyModel.DEF_BASELINE_ENCODING,CopyModel.DEF_ULTRA_QUAL,CopyModel.DEF_DEGRAIN);
	}

	/**
	 * Construct a JPEGDirCopy object with the various settings.
	 * @param width     Desired width of resized images.
	 * @param height    Desired height of resized images.
	 * @param quality   Desired quality, range 0.1 to 0.9, with 0.8 a good choice.
	 * @param useBaselineEncoding       Whether to use baseline form for compatibility with old software, or
	 * progressive.
	 */
	public JPEGDirCopy(int width, int height, float quality, boolean useBaselineEncoding, boolean doUltraQuality, boolean doBlurring) {
		copyModel.setDesiredWidth(width);
		copyModel.setDesiredHeight(height);
		copyModel.setDesiredQuality(quality);
		copyModel.setDesiredBaseline(useBaselineEncoding);
		copyModel.setDesiredUltraQual(doUltraQuality);
		copyModel.setDesiredDegrain(doBlurring);
		// The count starts at zero and grows only as tasks save files.
		copyModel.setWrittenCount(0);
	}

	/**
	 * Recursively copies the tree, queuing a resize task for every file.
	 *
	 * @param top                     A directory tree to visit.
	 * @param topCopy                 The place to put a copy of the given tree.
	 * @param launcher        An executor to launch the resize tasks on.
	 */
	public void shrinkTree(File top,File topCopy,ExecutorService launcher) {
		// An existing target is skipped. The top output directory must not already exist, so
		// nothing gets overwritten.
		if (topCopy.exists()) {
			UserComms.warn(topCopy + " already exists !");
			return;
		}
		if (top.isDirectory()) {
			if (!topCopy.mkdir()) {
				UserComms.warn("Unable to create directory " + topCopy);
				return;
			}
			String[] filenamesList = top.list();
			// list() returns null on an I/O error, so this case is warned about rather than
			// walked.
			if (filenamesList == null) {
				UserComms.warn("Unable to list directory " + top);
				return;
			}
			// The entries are visited last to first. File.list gives no guaranteed order anyway.
			for (int i = filenamesList.length-1; i>=0; i--) {
				shrinkTree(new File(top, filenamesList[i]), new File(topCopy, filenamesList[i]),launcher);
			}
		} else {
			// Every non-directory gets a task. Files that are not images are dropped later, when
			// loading yields null.
			Runnable copyTask=new ResizeRunnable(top, topCopy, copyModel);
			launcher.execute(copyTask );
			// This reports tasks finished so far, not tasks queued.
			announceWrittenCount(copyModel.getWrittenCount());
		}
	}

	void announceWrittenCount(int count) {
		for(CounterListener listener:listeners) {
			listener.setCounter(count);
		}
	}

	/**
	 * For use when running in a GUI, which wants to be kept up to date.
	 */
	public void addCounterListener(CounterListener listener) {
		listeners.add(listener);
	}

	public CopyModel getModel() {
		return copyModel;
	}
}
