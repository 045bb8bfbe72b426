// Stand-in for svg-android's SVGParseException (unchecked), thrown when androidsvg cannot parse.
package com.larvalabs.svgandroid;

public class SVGParseException extends RuntimeException {
	public SVGParseException(Throwable cause) {
		super(cause);
	}
}
