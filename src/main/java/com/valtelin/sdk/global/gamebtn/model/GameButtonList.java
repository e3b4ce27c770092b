/*
 * Holds the response's button list, which can be null. GameButton is one button as parsed, with
 * its popups in adList; isValid filters out buttons that cannot be shown. setUrl lets the URL be
 * replaced after parsing. toSingleGameButton copies the five plain fields into a SingleGameButton
 * for the game, leaving adList behind.
 */
package com.valtelin.sdk.global.gamebtn.model;

import com.valtelin.sdk.core.popup.PopupAdInfo;

import java.util.List;

/**
 * The "data" object of the game button response: the list of buttons.
 */
public class GameButtonList {
    /**
     * Null when the response has no list; GameButtonConfig.isDataValid checks for this.
     */
    private List<GameButton> list;

    public List<GameButton> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "GameButtonList{list=" + list + '}';
    }

    /**
     * The part of a button that is handed to the game.
     */
    public static class SingleGameButton {
        private int id;
        private int gameButtonId;
        private boolean showRedPoint;
        private String url;
        private String type;

        /**
         * Built only from a GameButton's values by toSingleGameButton.
         */
        public SingleGameButton(int id, int gameButtonId, boolean showRedPoint, String url, String type) {
            this.id = id;
            this.gameButtonId = gameButtonId;
            this.showRedPoint = showRedPoint;
            this.url = url;
            this.type = type;
        }

        public int getId() {
            return id;
        }

        public int getGameButtonId() {
            return gameButtonId;
        }

        public boolean isShowRedPoint() {
            return showRedPoint;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * One button as the server sends it; a "popup" button carries the popups it opens in adList.
     */
    public static class GameButton {
        private int id;
        private int gameButtonId;
        private boolean showRedPoint;
        private String url;
        private String type;
        /**
         * Popups this button opens; it is not copied to SingleGameButton.
         */
        private List<PopupAdInfo> adList;

        public int getId() {
            return id;
        }

        public int getGameButtonId() {
            return gameButtonId;
        }

        public boolean isShowRedPoint() {
            return showRedPoint;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public List<PopupAdInfo> getAdList() {
            return adList;
        }

        /**
         * A button needs an id and a url to be shown and tagged.
         */
        public boolean isValid() {
            // For example, id 0 fails, and so does id 5 with a URL of "". gameButtonId and type
            // are not checked.
            return id > 0 && url != null && !url.isEmpty();
        }

        public SingleGameButton toSingleGameButton() {
            // Copies the fields as they are now, so a URL changed through setUrl before this call
            // is the one handed over.
            return new SingleGameButton(id, gameButtonId, showRedPoint, url, type);
        }

        @Override
        public String toString() {
            return "GameButton{id=" + id + ", gameButtonId=" + gameButtonId + ", showRedPoint=" + showRedPoint
                    + ", url='" + url + "', type='" + type + "', adList=" + adList + '}';
        }
    }
}
