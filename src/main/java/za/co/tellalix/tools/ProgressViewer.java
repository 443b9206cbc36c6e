package za.co.tellalix.tools;

/**
 * Shows the progress (0..100) of a background worker.
 */
public abstract class ProgressViewer
{
	public abstract void setProgress(int progressCount);
}
