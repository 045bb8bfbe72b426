// Stand-in for GPUImage's GPUImageFilter (a GPU renderer): holds no shader, renders nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
