package unnamed;

/** OK of the luong price question: buys the selected character with luong. */
final class PurchaseLuongConfirmHandler implements Callback {
	PurchaseLuongConfirmHandler(PurchaseLuongHandler h) {
	}

	public void run() {
		PurchaseXuConfirmHandler.send((byte) 1);
	}
}
