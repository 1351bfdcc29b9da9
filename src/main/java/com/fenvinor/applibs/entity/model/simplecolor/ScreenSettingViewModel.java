/*
 * Mutable model of a single-colour card's screen settings, kept on top of ScreenSettingModel. The
 * constructors chain: the Card form calls the name, id and model form, which passes those values
 * and the size to the superclass and then stores the gray and colour modes. The no-argument form
 * uses a 0×0 size with OneBit and SINGLE. getCard falls back to a CardManager lookup by card id
 * whenever no Card was given, so the result depends on what the manager holds at the moment of the
 * call. Nested HardWareSettingViewModel objects, the file fields and the single-module size are
 * set afterwards through setters.
 */
package com.fenvinor.applibs.entity.model.simplecolor;

import app.card.CardManager;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.DataProperty;
import com.fenvinor.applibs.entity.model.ScreenSettingModel;

/**
 * Screen and hardware settings of a single-colour card as the hardware settings screen edits
 * them, with the screen-setting file they are written into.
 */
public class ScreenSettingViewModel extends ScreenSettingModel {

    /**
     * Signal polarities and timing of the screen's driver hardware.
     */
    public static class HardWareSettingViewModel {
        private DataProperty dataPolarity;
        private DataProperty OEPolarity;
        private DataProperty lockMemeryPolarity;
        private DataProperty CLKPolarity;
        private DataProperty dataMirrorPolarity;
        private boolean isUsing138;
        private int clockFrequence;
        private int lineRemove;
        private int scanFrequence;
        /**
         * memorySize 1, priorityType 1 and icType 0 apply only when the nine-argument constructor
         * is used. The twelve-argument one replaces all three.
         */
        private int memorySize = 1;
        private int priorityType = 1;
        private int icType;

        public HardWareSettingViewModel(DataProperty dataPolarity, DataProperty OEPolarity,
                                        DataProperty lockMemeryPolarity, DataProperty CLKPolarity,
                                        DataProperty dataMirrorPolarity, boolean isUsing138,
                                        int clockFrequence, int lineRemove, int scanFrequence) {
            this.dataPolarity = dataPolarity;
            this.OEPolarity = OEPolarity;
            this.lockMemeryPolarity = lockMemeryPolarity;
            this.CLKPolarity = CLKPolarity;
            this.dataMirrorPolarity = dataMirrorPolarity;
            this.isUsing138 = isUsing138;
            this.clockFrequence = clockFrequence;
            this.lineRemove = lineRemove;
            this.scanFrequence = scanFrequence;
        }

        public HardWareSettingViewModel(DataProperty dataPolarity, DataProperty OEPolarity,
                                        DataProperty lockMemeryPolarity, DataProperty CLKPolarity,
                                        DataProperty dataMirrorPolarity, boolean isUsing138,
                                        int clockFrequence, int lineRemove, int scanFrequence,
                                        int memorySize, int priorityType, int icType) {
            // It chains to the nine-argument form first, so the shared fields are set in one
            // place, and then overwrites the three extra fields.
            this(dataPolarity, OEPolarity, lockMemeryPolarity, CLKPolarity, dataMirrorPolarity,
                    isUsing138, clockFrequence, lineRemove, scanFrequence);
            this.memorySize = memorySize;
            this.priorityType = priorityType;
            this.icType = icType;
        }

        public DataProperty getDataPolarity() { return dataPolarity; }
        public void setDataPolarity(DataProperty dataPolarity) { this.dataPolarity = dataPolarity; }
        public DataProperty getOEPolarity() { return OEPolarity; }
        public void setOEPolarity(DataProperty OEPolarity) { this.OEPolarity = OEPolarity; }
        public DataProperty getLockMemeryPolarity() { return lockMemeryPolarity; }
        public void setLockMemeryPolarity(DataProperty lockMemeryPolarity) { this.lockMemeryPolarity = lockMemeryPolarity; }
        public DataProperty getCLKPolarity() { return CLKPolarity; }
        public void setCLKPolarity(DataProperty CLKPolarity) { this.CLKPolarity = CLKPolarity; }
        public DataProperty getDataMirrorPolarity() { return dataMirrorPolarity; }
        public void setDataMirrorPolarity(DataProperty dataMirrorPolarity) { this.dataMirrorPolarity = dataMirrorPolarity; }
        /**
         * This getter and setter pair works on the isUsing138 field despite their names.
         */
        public boolean getisUsing138() { return isUsing138; }
        public void setUsing138(boolean using138) { this.isUsing138 = using138; }
        public int getClockFrequence() { return clockFrequence; }
        public void setClockFrequence(int clockFrequence) { this.clockFrequence = clockFrequence; }
        public int getLineRemove() { return lineRemove; }
        public void setLineRemove(int lineRemove) { this.lineRemove = lineRemove; }
        public int getScanFrequence() { return scanFrequence; }
        public void setScanFrequence(int scanFrequence) { this.scanFrequence = scanFrequence; }
        public int getMemorySize() { return memorySize; }
        public void setMemorySize(int memorySize) { this.memorySize = memorySize; }
        public int getPriorityType() { return priorityType; }
        public void setPriorityType(int priorityType) { this.priorityType = priorityType; }
        public int getIcType() { return icType; }
        public void setIcType(int icType) { this.icType = icType; }
    }

    /**
     * Set only by the constructor that takes a Card, and null otherwise. getCard covers the null
     * case.
     */
    private Card card;
    /**
     * These defaults hold only for the no-argument constructor. Every other constructor sets both
     * modes.
     */
    private SimpleColorCard.GrayMode grayMode = SimpleColorCard.GrayMode.OneBit;
    private SimpleColorCard.ColorMode colorMode = SimpleColorCard.ColorMode.SINGLE;
    private String filePath;
    private String createFilePath;
    /**
     * Kept as the very array passed to setFileData, so later writes to that array change what
     * getFileData returns.
     */
    private byte[] fileData;
    private String fileId;
    private int singleWidth;
    private int singleHeight;
    /**
     * Stays null until setHardWareSettingViewModel is called. No constructor builds one.
     */
    private HardWareSettingViewModel hardWareSettingViewModel;

    public ScreenSettingViewModel() {
        // Both the width and height start at 0.
        super(0, 0);
    }

    public ScreenSettingViewModel(int width, int height, SimpleColorCard.GrayMode grayMode,
                                  SimpleColorCard.ColorMode colorMode) {
        super(width, height);
        this.grayMode = grayMode;
        this.colorMode = colorMode;
    }

    public ScreenSettingViewModel(String cardName, String cardId, String modelName, int width, int height,
                                  SimpleColorCard.GrayMode grayMode, SimpleColorCard.ColorMode colorMode) {
        super(cardName, cardId, modelName, width, height);
        this.grayMode = grayMode;
        this.colorMode = colorMode;
    }

    public ScreenSettingViewModel(String cardName, String cardId, String modelName, int width, int height,
                                  SimpleColorCard.GrayMode grayMode, SimpleColorCard.ColorMode colorMode,
                                  String filePath) {
        // Java requires the this call to come first, so filePath is assigned only after the
        // superclass and both modes are set.
        this(cardName, cardId, modelName, width, height, grayMode, colorMode);
        this.filePath = filePath;
    }

    public ScreenSettingViewModel(Card card, String filePath, int width, int height,
                                  SimpleColorCard.GrayMode grayMode, SimpleColorCard.ColorMode colorMode) {
        // card must not be null, because its getters are called before any field is set. The Card
        // reference is then stored so that getCard does not need CardManager.
        this(card.getName(), card.getCardId(), card.getModelName(), width, height, grayMode, colorMode);
        this.card = card;
        this.filePath = filePath;
    }

    /**
     * A model built from a card id finds its card in CardManager.
     */
    public Card getCard() {
        // The looked-up card is not stored back into the card field, so each call repeats the
        // lookup.
        return card != null ? card : CardManager.getInstance().getCard(getCardId());
    }

    /**
     * 0 is low polarity; any other value is high.
     */
    public DataProperty getDataProperty(int value) {
        // The method uses no instance state. For example, 0 gives LowPolarity, while 1 or -1 gives
        // HighPolarity.
        return value == 0 ? DataProperty.LowPolarity : DataProperty.HighPolarity;
    }

    public SimpleColorCard.GrayMode getGrayMode() { return grayMode; }
    public SimpleColorCard.ColorMode getColorMode() { return colorMode; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getCreateFilePath() { return createFilePath; }
    public void setCreateFilePath(String createFilePath) { this.createFilePath = createFilePath; }
    public byte[] getFileData() { return fileData; }
    public void setFileData(byte[] fileData) { this.fileData = fileData; }
    public String getFileId() { return fileId; }
    public void setFileId(String fileId) { this.fileId = fileId; }
    public int getSingleWidth() { return singleWidth; }
    public void setSingleWidth(int singleWidth) { this.singleWidth = singleWidth; }
    public int getSingleHeight() { return singleHeight; }
    public void setSingleHeight(int singleHeight) { this.singleHeight = singleHeight; }
    public HardWareSettingViewModel getHardWareSettingViewModel() { return hardWareSettingViewModel; }
    public void setHardWareSettingViewModel(HardWareSettingViewModel model) { this.hardWareSettingViewModel = model; }
}
