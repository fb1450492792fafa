package unnamed;

import selnoVo.Game;

final class PurchaseLuongHandler implements Callback {

	PurchaseLuongHandler(CharacterSelectScreen characterselectscreen)
	{}

	public final void run()
	{
		// Confirm prompt with the selected character's price. Confirming runs
		// PurchaseLuongConfirmHandler.
		Game.showConfirm(TienFx.aLuong(new StringBuffer(String.valueOf(DateUtil.cm())), CharacterSelectScreen.gemPrices[CharacterSelectScreen.selected]).append(DateUtil.luongUnit()).toString(), new PurchaseLuongConfirmHandler(this), null);
	}
}
