package co.torrafen.fiskal.dao;

/**
 * This is a plain holder for settings. Every field is a boxed type or String with no default, so
 * each getter returns null until a value is set through a setter or the full constructor.
 */
public class Postavke {

    /**
     * This Boolean and the others below have three states: true, false, and null for never set.
     * Unboxing a null one, as in if (getShowLogo()), throws NullPointerException.
     */
    private Boolean showLogo;
    private Boolean printHeader;
    private String companyName;
    private String companyAddress;
    private Boolean useCards;
    private String cardType;
    private String cardNumber;
    private Long lastSyncId;
    /**
     * The time is kept as a String and is never parsed or validated here.
     */
    private String lastSyncTime;
    private String syncUrl;
    private Boolean autoLogout;
    private String username;
    private String userEmail;
    private String userPhone;
    private String receiptFooter;
    private String receiptHeader;
    private String currency;
    private String locale;
    /**
     * taxRate, discountRate and roundingRate are Double, so the same null unboxing rule applies
     * when they are used in arithmetic. No range is checked here.
     */
    private Double taxRate;
    private Double discountRate;
    private Double roundingRate;
    /**
     * This is held as a plain Long, and nothing here checks it against any table.
     */
    private Long defaultPartnerId;
    private String printerName;
    private String printerPort;
    private String printerModel;
    private String printerMode;
    private Boolean enablePrinter;
    private Boolean enableCashDrawer;
    private Boolean enableScale;
    private Boolean enableDisplay;
    private Boolean enableBarcode;
    private Boolean enableKitchen;
    private Boolean enableTips;
    private Boolean enableLoyalty;
    private String loyaltyCode;
    private String promoCode;
    private String giftCardCode;
    private String deviceName;
    private String deviceId;
    private String serverUrl;
    private Boolean useOffline;
    private String backupPath;
    private Long backupId;
    private String backupName;
    private String backupFolder;
    private String backupPassword;
    private Boolean enableBackup;
    /**
     * This is an Integer, so null stays distinct from 0. No lower or upper bound is enforced.
     */
    private Integer pageSize;
    private String fontName;
    private String fontFamily;
    private String themeName;
    private String languageCode;
    private String note;

    /**
     * Every field starts as null.
     */
    public Postavke() {
    }

    /**
     * This takes all 53 values by position in field order. Many neighbours share a type, such as
     * the runs of Strings and Booleans, so a swapped pair still compiles and lands in the wrong
     * field. Values are assigned exactly as given, with no null or range checks.
     */
    public Postavke(Boolean showLogo, Boolean printHeader, String companyName, String companyAddress, Boolean useCards, String cardType, String cardNumber, Long lastSyncId, String lastSyncTime, String syncUrl, Boolean autoLogout, String username, String userEmail, String userPhone, String receiptFooter, String receiptHeader, String currency, String locale, Double taxRate, Double discountRate, Double roundingRate, Long defaultPartnerId, String printerName, String printerPort, String printerModel, String printerMode, Boolean enablePrinter, Boolean enableCashDrawer, Boolean enableScale, Boolean enableDisplay, Boolean enableBarcode, Boolean enableKitchen, Boolean enableTips, Boolean enableLoyalty, String loyaltyCode, String promoCode, String giftCardCode, String deviceName, String deviceId, String serverUrl, Boolean useOffline, String backupPath, Long backupId, String backupName, String backupFolder, String backupPassword, Boolean enableBackup, Integer pageSize, String fontName, String fontFamily, String themeName, String languageCode, String note) {
        this.showLogo = showLogo;
        this.printHeader = printHeader;
        this.companyName = companyName;
        this.companyAddress = companyAddress;
        this.useCards = useCards;
        this.cardType = cardType;
        this.cardNumber = cardNumber;
        this.lastSyncId = lastSyncId;
        this.lastSyncTime = lastSyncTime;
        this.syncUrl = syncUrl;
        this.autoLogout = autoLogout;
        this.username = username;
        this.userEmail = userEmail;
        this.userPhone = userPhone;
        this.receiptFooter = receiptFooter;
        this.receiptHeader = receiptHeader;
        this.currency = currency;
        this.locale = locale;
        this.taxRate = taxRate;
        this.discountRate = discountRate;
        this.roundingRate = roundingRate;
        this.defaultPartnerId = defaultPartnerId;
        this.printerName = printerName;
        this.printerPort = printerPort;
        this.printerModel = printerModel;
        this.printerMode = printerMode;
        this.enablePrinter = enablePrinter;
        this.enableCashDrawer = enableCashDrawer;
        this.enableScale = enableScale;
        this.enableDisplay = enableDisplay;
        this.enableBarcode = enableBarcode;
        this.enableKitchen = enableKitchen;
        this.enableTips = enableTips;
        this.enableLoyalty = enableLoyalty;
        this.loyaltyCode = loyaltyCode;
        this.promoCode = promoCode;
        this.giftCardCode = giftCardCode;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.serverUrl = serverUrl;
        this.useOffline = useOffline;
        this.backupPath = backupPath;
        this.backupId = backupId;
        this.backupName = backupName;
        this.backupFolder = backupFolder;
        this.backupPassword = backupPassword;
        this.enableBackup = enableBackup;
        this.pageSize = pageSize;
        this.fontName = fontName;
        this.fontFamily = fontFamily;
        this.themeName = themeName;
        this.languageCode = languageCode;
        this.note = note;
    }

    /**
     * Getters return the stored reference as is and setters accept null. Nothing normalises values
     * between them.
     */
    public Boolean getShowLogo() {
        return showLogo;
    }

    public void setShowLogo(Boolean showLogo) {
        this.showLogo = showLogo;
    }

    public Boolean getPrintHeader() {
        return printHeader;
    }

    public void setPrintHeader(Boolean printHeader) {
        this.printHeader = printHeader;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }

    public Boolean getUseCards() {
        return useCards;
    }

    public void setUseCards(Boolean useCards) {
        this.useCards = useCards;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * This Long, like backupId, is null until set. Comparing two such values with == compares
     * references, not numbers.
     */
    public Long getLastSyncId() {
        return lastSyncId;
    }

    public void setLastSyncId(Long lastSyncId) {
        this.lastSyncId = lastSyncId;
    }

    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public String getSyncUrl() {
        return syncUrl;
    }

    public void setSyncUrl(String syncUrl) {
        this.syncUrl = syncUrl;
    }

    public Boolean getAutoLogout() {
        return autoLogout;
    }

    public void setAutoLogout(Boolean autoLogout) {
        this.autoLogout = autoLogout;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getReceiptFooter() {
        return receiptFooter;
    }

    public void setReceiptFooter(String receiptFooter) {
        this.receiptFooter = receiptFooter;
    }

    public String getReceiptHeader() {
        return receiptHeader;
    }

    public void setReceiptHeader(String receiptHeader) {
        this.receiptHeader = receiptHeader;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public Double getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(Double taxRate) {
        this.taxRate = taxRate;
    }

    public Double getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(Double discountRate) {
        this.discountRate = discountRate;
    }

    public Double getRoundingRate() {
        return roundingRate;
    }

    public void setRoundingRate(Double roundingRate) {
        this.roundingRate = roundingRate;
    }

    public Long getDefaultPartnerId() {
        return defaultPartnerId;
    }

    public void setDefaultPartnerId(Long defaultPartnerId) {
        this.defaultPartnerId = defaultPartnerId;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public String getPrinterPort() {
        return printerPort;
    }

    public void setPrinterPort(String printerPort) {
        this.printerPort = printerPort;
    }

    public String getPrinterModel() {
        return printerModel;
    }

    public void setPrinterModel(String printerModel) {
        this.printerModel = printerModel;
    }

    public String getPrinterMode() {
        return printerMode;
    }

    public void setPrinterMode(String printerMode) {
        this.printerMode = printerMode;
    }

    public Boolean getEnablePrinter() {
        return enablePrinter;
    }

    public void setEnablePrinter(Boolean enablePrinter) {
        this.enablePrinter = enablePrinter;
    }

    public Boolean getEnableCashDrawer() {
        return enableCashDrawer;
    }

    public void setEnableCashDrawer(Boolean enableCashDrawer) {
        this.enableCashDrawer = enableCashDrawer;
    }

    public Boolean getEnableScale() {
        return enableScale;
    }

    public void setEnableScale(Boolean enableScale) {
        this.enableScale = enableScale;
    }

    public Boolean getEnableDisplay() {
        return enableDisplay;
    }

    public void setEnableDisplay(Boolean enableDisplay) {
        this.enableDisplay = enableDisplay;
    }

    public Boolean getEnableBarcode() {
        return enableBarcode;
    }

    public void setEnableBarcode(Boolean enableBarcode) {
        this.enableBarcode = enableBarcode;
    }

    public Boolean getEnableKitchen() {
        return enableKitchen;
    }

    public void setEnableKitchen(Boolean enableKitchen) {
        this.enableKitchen = enableKitchen;
    }

    public Boolean getEnableTips() {
        return enableTips;
    }

    public void setEnableTips(Boolean enableTips) {
        this.enableTips = enableTips;
    }

    public Boolean getEnableLoyalty() {
        return enableLoyalty;
    }

    public void setEnableLoyalty(Boolean enableLoyalty) {
        this.enableLoyalty = enableLoyalty;
    }

    public String getLoyaltyCode() {
        return loyaltyCode;
    }

    public void setLoyaltyCode(String loyaltyCode) {
        this.loyaltyCode = loyaltyCode;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getGiftCardCode() {
        return giftCardCode;
    }

    public void setGiftCardCode(String giftCardCode) {
        this.giftCardCode = giftCardCode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public Boolean getUseOffline() {
        return useOffline;
    }

    public void setUseOffline(Boolean useOffline) {
        this.useOffline = useOffline;
    }

    public String getBackupPath() {
        return backupPath;
    }

    public void setBackupPath(String backupPath) {
        this.backupPath = backupPath;
    }

    public Long getBackupId() {
        return backupId;
    }

    public void setBackupId(Long backupId) {
        this.backupId = backupId;
    }

    public String getBackupName() {
        return backupName;
    }

    public void setBackupName(String backupName) {
        this.backupName = backupName;
    }

    public String getBackupFolder() {
        return backupFolder;
    }

    public void setBackupFolder(String backupFolder) {
        this.backupFolder = backupFolder;
    }

    public String getBackupPassword() {
        return backupPassword;
    }

    public void setBackupPassword(String backupPassword) {
        this.backupPassword = backupPassword;
    }

    public Boolean getEnableBackup() {
        return enableBackup;
    }

    public void setEnableBackup(Boolean enableBackup) {
        this.enableBackup = enableBackup;
    }

    /**
     * This returns null when unset. A caller needing an int must handle that before unboxing, or
     * it gets NullPointerException.
     */
    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

}
