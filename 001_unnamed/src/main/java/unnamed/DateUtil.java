/*
 * Returns the game's fixed Vietnamese UI texts, one static method per text, with no state and no
 * lookup. Several methods return the same words (the shop title, the "VẬT PHẨM" headings, the
 * select and back labels), so changing one of them leaves the others as they are.
 */
package unnamed;

/** The UI texts, one method per text. */
public final class DateUtil {
	/**
	 * A private constructor, so no instances are made and every text is reached statically.
	 */
	private DateUtil() {}

	/**
	 * The main menu's row labels, in upper case like the other headings.
	 */
	public static String battleMenuText() { return "CHIẾN ĐẤU"; }
	public static String shopMenuText() { return "CỬA HÀNG"; }
	public static String introMenuText() { return "GIỚI THIỆU"; }
	public static String giftCodeMenuText() { return "MÃ QUÀ TẶNG"; }
	public static String joinMenuText() { return "THAM GIA"; }
	public static String profileMenuText() { return "NHÂN VẬT"; }
	public static String extraMenuText() { return "KHÁC"; }
	public static String modeListText() { return "CHỌN KIỂU ĐẤU"; }
	public static String quickPlayText() { return "CHƠI NHANH"; }
	public static String characterText() { return "CHỌN NHÂN VẬT"; }
	public static String roomListText() { return "DANH SÁCH PHÒNG"; }
	public static String assetsText() { return "TRANG BỊ"; }
	public static String shopPlayText() { return "MUA ĐỒ"; }
	public static String playExtraText() { return "ĐẤU TRƯỜNG"; }
	public static String profileModesText() { return "XẾP HẠNG"; }
	public static String profileDataText() { return "THÔNG TIN"; }
	public static String itemListText() { return "RƯƠNG ĐỒ"; }
	public static String itemPageText() { return "VẬT PHẨM"; }
	public static String profileExtraText() { return "CỘNG ĐIỂM"; }
	public static String profileInputText() { return "KẾT BẠN"; }
	public static String anyModeText() { return "NGẪU NHIÊN"; }
	public static String defaultModeText() { return "MẶC ĐỊNH"; }
	public static String extraModeText() { return "ĐẶC BIỆT"; }
	public static String shopItemsText() { return "VẬT PHẨM"; }
	public static String shopListText() { return "TRANG PHỤC"; }
	public static String shopPageText() { return "PHỤ KIỆN"; }
	public static String shopCategoryText() { return "DANH MỤC"; }
	/**
	 * Soft-key command labels; dH and dK further down return the same two words.
	 */
	public static String subMenuCommandText() { return "Trở về"; }
	public static String mainMenuCommandText() { return "Chọn"; }
	public static String linkCommandText() { return "Diễn đàn"; }
	/**
	 * A single long line, so whoever draws it has to wrap it to the screen width.
	 */
	public static String introText() { return "Bắn súng theo lượt: chọn góc, chọn lực và hạ đối thủ trên địa hình có thể phá hủy."; }
	public static String joinUnavailableText() { return "Chưa có trận đấu để tham gia."; }
	public static String waitingText() { return "Vui lòng chờ..."; }
	public static String inputTitleText() { return "Tên người chơi"; }
	public static String inputLabelText() { return "Tên"; }
	public static String inputHintText() { return "Tên người muốn kết bạn"; }
	public static String emptyNameText() { return "Hãy nhập tên người chơi."; }
	public static String nameLabelText() { return "Tên"; }
	public static String shopTitle() { return "CỬA HÀNG"; }
	public static String buyGoldLabel() { return "Mua bằng xu"; }
	public static String buyGemLabel() { return "Mua bằng lượng"; }
	public static String centerCommandText() { return "Chi tiết"; }
	public static String itemMenuText() { return "Mua"; }
	public static String itemsTitle() { return "VẬT PHẨM"; }
	public static String priceLabel() { return "Giá"; }
	public static String dayUnit() { return "ngày"; }
	public static String balanceLabel() { return "Tài khoản"; }
	public static String quantityTitle() { return "Số lượng"; }
	public static String quantityUnit() { return "cái"; }
	public static String ownedLabel() { return "Đang có"; }
	public static String xuUnit() { return "xu"; }
	public static String luongUnit() { return "lượng"; }
	public static String buyLabel() { return "Mua"; }
	public static String blockedLabel() { return "Trạng thái"; }
	public static String blockedText() { return "Đang khóa"; }
	public static String specialItemPrompt() { return "Mua vật phẩm đặc biệt này?"; }
	public static String quantityFull() { return "Số lượng đã đầy."; }
	public static String editLabel() { return "Sửa"; }
	public static String goldLabel() { return "Xu"; }
	public static String gemLabel() { return "Lượng"; }
	public static String recipePrefix() { return "Công thức"; }
	public static String notEnoughText() { return "Không đủ tiền."; }
	/**
	 * The trailing space lets a caller append an amount straight after it; cm below keeps the same
	 * trailing space.
	 */
	public static String confirmText() { return "Trả "; }
	public static String sendingText() { return "Đang gửi..."; }
	/**
	 * The five stat names in a fixed order, first to fifth, matching the five spent-point counts
	 * read into Points.spent.
	 */
	public static String firstStatName() { return "Máu"; }
	public static String secondStatName() { return "Sát thương"; }
	public static String thirdStatName() { return "Phòng thủ"; }
	public static String fourthStatName() { return "May mắn"; }
	public static String fifthStatName() { return "Đồng đội"; }
	public static String flatOnlyText() { return "Chỉ cộng điểm cố định."; }
	public static String expiryLabel() { return "Hạn dùng"; }
	public static String durabilityLabel() { return "Độ bền"; }
	public static String retryText() { return "Đang thử lại..."; }
	public static String sessionText() { return "Phiên đăng nhập đã hết hạn, hãy đăng nhập lại."; }
	public static String smsDeniedText() { return "Không gửi được tin nhắn."; }
	/**
	 * The prefix and suffix go around a player's name and carry no spaces of their own, so the
	 * caller adds them.
	 */
	public static String invitePrefix() { return "Đã mời"; }
	public static String inviteSuffix() { return "vào phòng."; }
	public static String noResultText() { return "Không tìm thấy người chơi."; }
	public static String successText() { return "Thành công."; }
	public static String refusedText() { return "Đã bị từ chối."; }
	public static String failedText() { return "Không thành công."; }
	public static String laterText() { return "Để sau"; }
	public static String cancelText() { return "Hủy"; }
	public static String loadingText() { return "Đang tải..."; }
	/**
	 * Despite its name, this returns the server-list loading text, not a time.
	 */
	public static String timestamp() { return "Đang tải danh sách máy chủ..."; }
	public static String cm() { return "Mua với giá "; }
	public static String dH() { return "Chọn"; }
	public static String dK() { return "Trở về"; }
	public static String dg() { return "Sát thương:"; }
	public static String df() { return "Phòng thủ"; }
	public static String de() { return "Tốc độ"; }
	public static String dt() { return "Đã gửi yêu cầu."; }
	/**
	 * A new array is built on each call, so a caller can change its copy without affecting later
	 * calls.
	 */
	public static String[] tileNamesText() { return new String[] {"Hồi máu", "Bay", "Tàng hình", "Đạn đôi", "Đạn xuyên", "Mưa đạn"}; }
}
