// Stand-in for the app maker's GPUImage sketch filter: keeps its brightness only.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSketchWemoeFilter extends GPUImageFilter {
	private float mBrightness;

	public GPUImageSketchWemoeFilter(float brightness) {
		mBrightness = brightness;
	}

	public void setBrightness(float brightness) {
		mBrightness = brightness;
	}
}
