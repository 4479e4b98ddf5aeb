/*
 * Stand-in for the xnos ad SDK's overlay view (outside code). The game tells it which scene is
 * showing so that it can place ads; ad services are not rebuilt here, so it shows nothing.
 */
package add.xnos;

public final class _XnosOverlayView {

	private _XnosOverlayView() {}

	public static void setScene(int scene) {
	}
}
