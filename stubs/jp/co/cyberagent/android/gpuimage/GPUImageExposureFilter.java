// Stand-in for GPUImage's exposure filter: keeps its setting only.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {
	private float mExposure;

	public void setExposure(float exposure) {
		mExposure = exposure;
	}
}
