/*
 * Builds a limited-event panel of up to three buttons: a download button, an event banner and a
 * results button. Which ones show depends on the locally stored event, the date window and server
 * replies. load() asks the server for the current event (Api9), compares its id with the local
 * event, then fetches force-download data to decide whether a new event file must be downloaded
 * first. The results button chains Api9, Api1 and, for a finished event with no cached results,
 * Api5 and then Api4, which stores the result in user data before opening EventResultDialog. Every
 * chain shows the wait layer first and hides it on each success path and in every onFailure.
 */
package com.quatera.android.peter.gameobject.dialog.sell;

import com.quatera.android.peter.framework.Platform;
import com.quatera.android.peter.framework.RootObject;
import com.quatera.android.peter.framework.drawobject.DrawObject;
import com.quatera.android.peter.framework.drawobject.SpriteButtonObject;
import com.quatera.android.peter.framework.drawobject.TextObject;
import com.quatera.android.peter.framework.http.HttpGetBinaryBase;
import com.quatera.android.peter.gameobject.common.ModalLayer;
import com.quatera.android.peter.gameobject.dialog.MessageDialog;
import com.quatera.android.peter.gameobject.dialog.common.NetworkErrorMessage;
import com.quatera.android.peter.gameobject.dialog.event.EventDialog;
import com.quatera.android.peter.gameobject.dialog.event.EventResultDialog;
import com.quatera.android.peter.gameobject.dialog.event.data.EventCurrent;
import com.quatera.android.peter.gameobject.dialog.event.data.EventForceDownload;
import com.quatera.android.peter.gameobject.dialog.event.data.EventRank;
import com.quatera.android.peter.gameobject.dialog.event.data.EventRankMy;
import com.quatera.android.peter.gameobject.dialog.event.data.EventStatus;
import com.quatera.android.peter.model.LimitedEventNetwork;
import com.quatera.android.peter.model.Network;
import com.quatera.android.peter.model.UserDataEvent;
import com.quatera.android.peter.model.data.LimitedEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EventLayer extends DrawObject {
    /**
     * Shown as the dialog text after a successful download; it is used directly rather than looked
     * up in the localizable strings.
     */
    public static final String DL_SUCCESS = "イベントファイル ダウンロード成功";

    /**
     * Touch priority returned by every button created here, so all three compete for touches at
     * the level the creator passes in.
     */
    private final int priority;
    /**
     * Event read from limitedEventManager; null means no usable event file is stored locally.
     * isKikan reads its date strings.
     */
    LimitedEvent limitedEvent;
    SpriteButtonObject dlButton;
    SpriteButtonObject eventButton;
    /**
     * Created once, attached to the banner button in its onAttach and rewritten by refresh with
     * the event period.
     */
    TextObject periodText = new TextObject();
    /**
     * Set when the server reports a newer event id or a force-download rule applies. It makes the
     * download button start a download and keeps the banner hidden; it is cleared after a
     * successful download and at the start of each force-download check.
     */
    boolean forceDownload = false;
    private EventForceDownload eventForceDownload;
    /**
     * When true, the first load() that ends with the banner visible opens the event dialog by
     * itself, then clears this flag so it happens only once.
     */
    private boolean limitedOpen;

    /**
     * Only stores settings; the children are built in onAttach because they need the root object.
     */
    public EventLayer(int priority, boolean limitedOpen) {
        this.priority = priority;
        this.limitedOpen = limitedOpen;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // Captured as final so the anonymous buttons and HTTP callbacks below can reach data
        // holders, user data and the game's layers.
        final RootObject ro = (RootObject) getRootObject();

        // The whole layer stays hidden after attach; only load() makes it visible again.
        this.isVisible = false;

        // Download button: starts an event-file download when one is needed, otherwise explains
        // why none is offered.
        dlButton = new SpriteButtonObject() {
            int[] area;

            @Override
            public void onAttach() {
                super.onAttach();
                this.x = dialogI(-240);
                this.y = dialogI(200);
                this.w = dialogI(450);
                this.h = dialogI(250);

                scaleX = scaleY = dialogF40(2.0f);
                this.key = "PB_013.png";

                final TextObject text = new TextObject();
                text.text = ro.dataHolders.localizableStrings.getText("limited_event54", "");
                text.width = dialogI(400);
                text.size = dialogF(22);
                text.align = 1;
                text.color = 0xFF000000;
                this.addChild(text);

                // Touch area given as offsets of minus half the size followed by the full size, so
                // it is centred on the button; for example w=450 and h=250 give {-225, -125, 450,
                // 250}.
                this.area = new int[]{-w / 2, -h / 2, w, h};
            }

            @Override
            public int getTouchPriority() {
                return priority;
            }

            // Left empty so pressing the button causes no visual change.
            @Override
            public void onSelectedChanged(boolean isSelected) {
            }

            @Override
            public int[] getTouchArea() {
                return area;
            }

            @Override
            public void onClick() {
                // A download starts when one is forced, when no local event exists, or while
                // inside the event window. The null check comes before isKikan, so isKikan never
                // runs without an event. A stored event outside its window with no force flag gets
                // the limited_event56/57 message instead.
                if (EventLayer.this.forceDownload == true || EventLayer.this.limitedEvent == null || isKikan() == true) {
                    // The download layer's outcome is read in onDetach, that is once the modal
                    // closes, through its isFilure and isCanceld flags.
                    final EventFileDownLoadLayer dlLayer = new EventFileDownLoadLayer() {
                        @Override
                        public void onDetach() {
                            super.onDetach();
                            // A failure shows the network error dialog; a cancel falls through
                            // both branches and does nothing.
                            if (isFilure == true) {
                                final NetworkErrorMessage dialog = new NetworkErrorMessage(ro);
                                dialog.show(ro);

                            } else if (isCanceld == false) {
                                // Re-reads the event from the newly written file; null here means
                                // the download did not yield a usable event.
                                final LimitedEvent le = ro.dataHolders.limitedEventManager.getLimitedEvent();
                                if (le == null) {
                                    final NetworkErrorMessage dialog = new NetworkErrorMessage(ro);
                                    dialog.show(ro);
                                    return;
                                }

                                UserDataEvent eventData = ro.userData.eventData;
                                // Progress resets only for a newer event id. For example, stored
                                // id 5 and downloaded id 6 zero the points and record the new
                                // master id, while a second download of id 6 keeps points,
                                // prevActionDate and the old masterId.
                                if (eventData.eventId < le.event_id) {
                                    eventData.eventId = le.event_id;
                                    eventData.masterId = le.id;
                                    eventData.point = 0;
                                    eventData.prevActionDate = 0;

                                    // The reset is saved at once with saveImpl, not through
                                    // requestSave as Api4 does.
                                    ro.dataHolders.saveDataManager.saveImpl(ro.userData);
                                }

                                final String title = ro.dataHolders.localizableStrings.getText("","");
                                final String text = DL_SUCCESS;
                                final MessageDialog dialog = new MessageDialog(title, text) {
                                    @Override
                                    public void onOk() {
                                    }
                                };
                                dialog.show(ro);

                                // Cleared before refresh so the button states are recomputed from
                                // the new file and the current date.
                                EventLayer.this.forceDownload = false;
                                refresh();
                            }
                        }
                    };
                    // The download layer runs inside a modal added to the game's dialog layer,
                    // which blocks other touches until it detaches.
                    final ModalLayer modal = new ModalLayer(400, dlLayer);
                    ro.game.dialogLayer.addChild(modal);


                } else {
                    final String title = ro.dataHolders.localizableStrings.getText("limited_event56","");
                    final String text = ro.dataHolders.localizableStrings.getText("limited_event57","");
                    final MessageDialog dialog = new MessageDialog(title, text) {
                        @Override
                        public void onOk() {
                        }
                    };
                    dialog.show(ro);
                }
            }
        };
        addChild(dlButton);

        // Banner button; its texture key is the one refresh registers from the downloaded banner
        // file.
        eventButton = new SpriteButtonObject() {
            private int[] area;

            @Override
            public void onAttach() {
                super.onAttach();
                this.key = "EventBanner.png";
                scaleX = scaleY = dialogF(1.0f);
                this.x = 0;
                // Placed at a fixed distance below the vertical centre of the game area.
                this.y = ro.game_height / 2 - dialogI(92);
                this.w = dialogI(960);
                this.h = dialogI(126);

                periodText.x = dialogI(470);
                periodText.y = dialogI(64);
                periodText.size = dialogF(20);
                periodText.align = 2;
                periodText.color = 0xFF000000;
                // periodText belongs to the banner, so it shows and hides with it.
                this.addChild(periodText);


                area = new int[]{-w / 2, -h / 2, w, h};
            }

            @Override
            public int getTouchPriority() {
                return priority;
            }

            @Override
            public void onSelectedChanged(boolean isSelected) {
            }

            @Override
            public int[] getTouchArea() {
                return area;
            }

            @Override
            public void onClick() {
                // Hides the parent while EventDialog is open and shows it again in the modal's
                // onDetach. This needs EventLayer to be attached to a parent before a click.
                final DrawObject sellDialog = EventLayer.this.getParentObject();
                sellDialog.isVisible = false;
                final EventDialog dialog = new EventDialog();
                final ModalLayer modal = new ModalLayer(250, dialog){
                    @Override
                    public void onDetach() {
                        super.onDetach();
                        sellDialog.isVisible = true;
                    }
                };
                ro.game.dialogLayer.addChild(modal);
            }
        };
        // The banner starts hidden; only refresh shows it.
        eventButton.isVisible = false;
        addChild(eventButton);

        // If reading the local event throws, only the download button is left. The results button
        // is not created and refresh is skipped.
        try {
            limitedEvent = ro.dataHolders.limitedEventManager.getLimitedEvent();
        } catch (Exception e) {
            dlButton.isVisible = true;
            eventButton.isVisible = false;
            return;
        }

        // With no invite code, the same download-only state is kept and the results button is
        // never added. Api4 later needs this code to find the player's own ranking entry.
        if (ro.userData.getInviteCode() == null || ro.userData.getInviteCode().isEmpty()) {
            dlButton.isVisible = true;
            eventButton.isVisible = false;
            return;
        }

        // Results button; a click runs the showResult request chain.
        final SpriteButtonObject result = new SpriteButtonObject() {
            int[] area;

            @Override
            public void onAttach() {
                super.onAttach();
                this.x = dialogI(240);
                this.y = dialogI(-60);
                this.w = dialogI(472);
                this.h = dialogI(250);

                this.key = "PB_013.png";
                scaleX = scaleY = dialogF40(2.0f);

                final TextObject text = new TextObject();
                text.text = ro.dataHolders.localizableStrings.getText("limited_event1","");
                text.width = dialogI(400);
                text.size = dialogF(24);
                text.align = 1;
                text.color = 0xFF000000;
                this.addChild(text);

                this.area = new int[]{-w / 2, -h / 2, w, h};
            }

            @Override
            public int getTouchPriority() {
                return priority;
            }

            @Override
            public void onSelectedChanged(boolean isSelected) {
            }

            @Override
            public int[] getTouchArea() {
                return area;
            }

            @Override
            public void onClick() {
                showResult();
            }
        };
        addChild(result);

        // Sets the button visibility from local data; the layer itself stays hidden until load().
        refresh();
    }

    /**
     * Must run after onAttach, because it uses dlButton and eventButton. With no local event it
     * shows the layer with only the download button. Otherwise it hides the layer behind the wait
     * layer and starts Api9.
     */
    void load() {
        final RootObject ro = (RootObject) getRootObject();

        final LimitedEvent le = ro.dataHolders.limitedEventManager.getLimitedEvent();
        if (le == null) {
            isVisible = true;
            dlButton.isVisible = true;
            eventButton.isVisible = false;
            return;
        } else {
            isVisible = false;
            ro.game.waitLayer.isVisible = true;

            final Api9 api9 = new Api9(ro) {
                @Override
                public void nextAction(EventCurrent eventCurrent) {
                    Platform.debugLog("master_id=" + le.id);

                    try {
                        // A server event id above the local one means the local file is out of
                        // date. For example, current_event_id "12" against a local 11 throws here
                        // and forces a download. An unparsable id lands in the same catch; an
                        // equal or lower id continues.
                        int current_id = Integer.parseInt(eventCurrent.current_event_id);
                        if (current_id > le.event_id) {
                            Platform.debugLog("API eventId:" + current_id + " / local zip eventId:" + le.event_id);
                            throw new Exception("zip event_id is old");
                        }
                    } catch (Exception e) {
                        EventLayer.this.isVisible = true;
                        EventLayer.this.dlButton.isVisible = true;
                        EventLayer.this.eventButton.isVisible = false;
                        EventLayer.this.forceDownload = true;
                        ro.game.waitLayer.isVisible = false;
                        return;
                    }

                    // A second request fetches the force-download data for the local event id.
                    final String url = LimitedEventNetwork.getForceDownloadUrl(ro.userData, le.event_id);
                    final HttpGetBinaryBase http = new HttpGetBinaryBase() {

                        @Override
                        public void onSuccess(byte[] data) {
                            ro.game.waitLayer.isVisible = false;

                            try {
                                eventForceDownload = ro.dataHolders.limitedEventManager.getEventForceDownload(data);
                                EventLayer.this.isVisible = true;

                                int forceFlag = 0;
                                int forceEventId = 0;
                                int forceMasterId = 0;
                                // Each field defaults to 0 when it is not a number, so an
                                // unreadable flag never forces a download.
                                try {
                                    forceFlag = Integer.parseInt(eventForceDownload.force_download);
                                } catch (NumberFormatException e) {
                                }
                                try {
                                    forceEventId = Integer.parseInt(eventForceDownload.event_id);
                                } catch (NumberFormatException e) {
                                }
                                try {
                                    forceMasterId = Integer.parseInt(eventForceDownload.force_download_id);
                                } catch (NumberFormatException e) {
                                }

                                EventLayer.this.forceDownload = false;
                                // Forces a download only when the flag is 1. For example, stored
                                // event 7 against forceEventId 8 forces one. With the same event
                                // 8, a stored masterId 3 below forceMasterId 4 forces one, and
                                // masterId 4 does not.
                                if (forceFlag == 1) {
                                    if (ro.userData.eventData.eventId != forceEventId) {
                                        EventLayer.this.forceDownload = true;
                                    } else if (ro.userData.eventData.masterId < forceMasterId) {
                                        EventLayer.this.forceDownload = true;
                                    }
                                }

                                Platform.debugLog("force DL api / event_id=" + forceEventId + "/master=" + forceMasterId + "/flag=" + forceFlag);
                                Platform.debugLog("force DL = " + EventLayer.this.forceDownload);

                                if (EventLayer.this.forceDownload) {
                                    EventLayer.this.dlButton.isVisible = true;
                                    EventLayer.this.eventButton.isVisible = false;
                                } else {
                                    // refresh picks banner or download button from the date and
                                    // the banner file; auto-opening happens only if the banner
                                    // ended up visible.
                                    refresh();
                                    if (limitedOpen && eventButton.isVisible) {
                                        eventButton.onClick();
                                        // Cleared so later load() calls do not reopen the dialog.
                                        limitedOpen = false;
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // Parse errors go through onFailure so the wait layer is hidden
                                // and the network error dialog appears.
                                onFailure(-9999);
                            }
                        }

                        @Override
                        public void onFailure(int status) {
                            ro.game.waitLayer.isVisible = false;

                            final NetworkErrorMessage dialog = new NetworkErrorMessage(ro);
                            dialog.show(ro);
                        }
                    };
                    http.connect(ro.contextHolder, url, false);
                }
            };

            api9.connect();
        }
    }

    /**
     * Starts from the download-only state and switches to the banner only when a local event
     * exists, the date is inside its window and the banner file exists. A missing banner file
     * keeps the download button even during the event.
     */
    private void refresh() {
        final RootObject ro = (RootObject) getRootObject();
        dlButton.isVisible = true;
        eventButton.isVisible = false;

        limitedEvent = ro.dataHolders.limitedEventManager.getLimitedEvent();
        if (limitedEvent == null) {
            return;
        }

        if (isKikan() == true) {
            final File bannerFile = ro.dataHolders.limitedEventManager.getBannerFile();
            if (bannerFile.exists()) {
                // Registers the downloaded image under the same key the banner button draws, so
                // the banner shows the event's own artwork.
                ro.textureManager.setupFileTexture(bannerFile, "EventBanner.png");
                dlButton.isVisible = false;
                eventButton.isVisible = true;
                // The shown times match the suffixes isKikan appends, so the displayed period is
                // the one actually checked.
                periodText.text = ro.dataHolders.localizableStrings.getText("period","") + " " + limitedEvent.start_date + " 00:00:00 ～ " + limitedEvent.end_date + " 23:58:00";
            }

        } else {
            dlButton.isVisible = true;
            eventButton.isVisible = false;
        }
    }

    /**
     * Api9 first verifies the current-event reply, then Api1 asks for the status of last_event_id,
     * so results refer to the last event, not the current one.
     */
    private void showResult() {
        final RootObject ro = (RootObject) getRootObject();

        ro.game.waitLayer.isVisible = true;

        final Api9 api9 = new Api9(ro) {
            @Override
            public void nextAction(EventCurrent eventCurrent) {
                final Api1 api1 = new Api1(ro, eventCurrent);
                api1.connect();
            }
        };

        api9.connect();
    }

    /**
     * start_date and end_date must be in yyyy/MM/dd form. The window runs from 00:00:00 on the
     * start day to 23:58:00 on the end day, both ends inclusive, in the device's default time zone
     * because the format sets none. Any parse error, or a null event, is swallowed and yields
     * false.
     */
    private boolean isKikan() {
        boolean isKikan = false;
        try {
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            final Date startDate = sdf.parse(limitedEvent.start_date + " 00:00:00");
            final Date endDate = sdf.parse(limitedEvent.end_date + " 23:58:00");
            Platform.debugLogF("event %tF %<tT ～ %tF %<tT", startDate, endDate);

            final long now = System.currentTimeMillis();
            if (now >= startDate.getTime() && now <= endDate.getTime()) {
                isKikan = true;
                Platform.debugLog("event 期間内");
            } else {
                Platform.debugLog("event 期間外");
            }
        } catch (Exception e) {
        }

        return isKikan;
    }

    /**
     * Status request for one event. The parsed reply is handled on the game thread, where it
     * either shows cached results, starts the ranking download or shows a status message.
     */
    class Api1 extends HttpGetBinaryBase {
        private final RootObject ro;
        private final EventCurrent eventCurrent;

        private Api1(RootObject ro, EventCurrent eventCurrent) {
            this.ro = ro;
            this.eventCurrent = eventCurrent;
        }

        @Override
        public void onSuccess(final byte[] data) {
            try {
                final EventStatus eventStatus = ro.dataHolders.limitedEventManager.getEventStatus(data);
                Platform.runGameThread(ro, new Runnable() {
                    @Override
                    public void run() {

                        // Status 3 leads to results; 0, 1, 2 and 4 map to message keys; any other
                        // value leaves title and text as initialised above.
                        final int status = Integer.parseInt(eventStatus.status);
                        final int eventId = Integer.parseInt(eventStatus.event_id);
                        Platform.debugLog("status=" + status);
                        if (status == 3) {
                            // Results are cached per event id. A cached entry with a top-three
                            // list is shown at once with no further network calls.
                            final UserDataEvent.ResultData eventResult = ro.userData.eventData.results.get(eventId);
                            if (existsResult(eventResult)) {
                                ro.game.waitLayer.isVisible = false;
                                final EventResultDialog dialog = new EventResultDialog(eventStatus);
                                final ModalLayer modal = new ModalLayer(250, dialog);
                                ro.game.dialogLayer.addChild(modal);

                            } else {
                                // Otherwise the ranking download starts, and the wait layer stays
                                // visible until Api4 or an onFailure hides it.
                                final Api5 api5 = new Api5(ro, eventId, eventStatus);
                                api5.connect();
                            }
                        } else {
                            ro.game.waitLayer.isVisible = false;
                            String title = "";
                            String text = "";
                            switch (status) {
                                case 0:
                                    title = ro.dataHolders.localizableStrings.getText("limited_event40", "");
                                    text = ro.dataHolders.localizableStrings.getText("limited_event40", "");
                                    break;
                                case 1:
                                    title = ro.dataHolders.localizableStrings.getText("limited_event41","");
                                    text = ro.dataHolders.localizableStrings.getText("limited_event41","");
                                    break;
                                case 2:
                                    title = ro.dataHolders.localizableStrings.getText("limited_event42","");
                                    text = ro.dataHolders.localizableStrings.getText("limited_event42","");
                                    break;
                                // Unlike the other cases, status 4 uses different keys for title
                                // and text.
                                case 4:
                                    title = ro.dataHolders.localizableStrings.getText("limited_event43","");
                                    text = ro.dataHolders.localizableStrings.getText("limited_event49","");
                                    break;
                            }
                            final MessageDialog dialog = new MessageDialog(title, text) {
                                @Override
                                public void onOk() {
                                }
                            };
                            dialog.show(ro);
                        }
                    }
                });
            } catch (Exception e) {
                // Failures in parsing the status reply go to the same error path as network
                // failures.
                onFailure(-9999);
            }
        }

        @Override
        public void onFailure(int status) {
            Platform.runGameThread(ro, new Runnable() {
                @Override
                public void run() {
                    ro.game.waitLayer.isVisible = false;
                    final NetworkErrorMessage dialog = new NetworkErrorMessage(ro);
                    dialog.show(ro);
                }
            });

        }

        /**
         * A result counts as present only when both the entry and its top-three list are non-null.
         */
        private boolean existsResult(UserDataEvent.ResultData eventResult) {
            return eventResult != null && eventResult.top3 != null;
        }

        private void connect() {
            // Uses last_event_id from the verified Api9 reply; because this runs inside
            // Api9.nextAction, a parse error here ends in Api9.onFailure.
            final String url = LimitedEventNetwork.getStatusUrl(ro.userData, Integer.parseInt(eventCurrent.last_event_id));
            connect(ro.contextHolder, url, false);
        }
    }

    /**
     * Fetches the ranking list for a finished event, passing 1 and 3 to the URL builder. The
     * parsed array is handed to Api4 as the top three.
     */
    class Api5 extends HttpGetBinaryBase {
        private final RootObject ro;
        private final int eventId;
        private final EventStatus eventStatus;

        public Api5(RootObject ro, int eventId, EventStatus eventStatus) {
            this.ro = ro;
            this.eventId = eventId;
            this.eventStatus = eventStatus;
        }

        @Override
        public void onSuccess(byte[] data) {
            try {
                final EventRank[] top3 = ro.dataHolders.limitedEventManager.getEventRankAll(data);
                final Api4 api4 = new Api4(ro, eventId, eventStatus, top3);
                api4.connect();

            } catch (Exception e) {
                // A parse failure shows the network error dialog and starts no Api4 request.
                onFailure(-9999);
            }
        }

        @Override
        public void onFailure(int status) {
            Platform.runGameThread(ro, new Runnable() {
                @Override
                public void run() {
                    ro.game.waitLayer.isVisible = false;
                    final NetworkErrorMessage dialog = new NetworkErrorMessage(ro);
                    dialog.show(ro);
                }
            });

        }

        public void connect() {
            final String url = LimitedEventNetwork.getRankAllUrl(ro.userData, eventId, 1, 3);
            connect(ro.contextHolder, url, false);
        }
    }

    /**
     * Fetches the player's own rank, combines it with the top three from Api5, caches the result
     * under the event id and then opens EventResultDialog.
     */
    class Api4 extends HttpGetBinaryBase {
        private final RootObject ro;
        private final int eventId;
        private final EventStatus eventStatus;
        private final EventRank[] top3;

        public Api4(RootObject ro, int eventId, EventStatus eventStatus, EventRank[] top3) {
            this.ro = ro;
            this.eventId = eventId;
            this.eventStatus = eventStatus;
            this.top3 = top3;
        }

        @Override
        public void onSuccess(byte[] data) {
            try {
                UserDataEvent.ResultData result = new UserDataEvent.ResultData();
                // The array has the same length as the server's list, so fewer than three entries
                // give fewer rankers.
                result.top3 = new UserDataEvent.Ranker[top3.length];

                int i = 0;
                for (EventRank er : top3) {
                    result.top3[i] = new UserDataEvent.Ranker();
                    // A null or empty name is replaced by the localized fa1_text2 text.
                    if(er.name != null && !er.name.isEmpty()){
                        result.top3[i].name = er.name;
                    }else{
                        result.top3[i].name = ro.dataHolders.localizableStrings.getText("fa1_text2");
                    }
                    result.top3[i].point = parseInt(er.point);
                    i++;
                }

                final EventRankMy[] eventRank = ro.dataHolders.limitedEventManager.getEventRankMy(data);
                final String myCode = ro.userData.getInviteCode();
                // Looks for the entry carrying the player's invite code. If none matches, point
                // and rank keep the defaults of a new ResultData.
                for (EventRankMy er : eventRank) {
                    if (myCode.equals(er.code) == false) {
                        continue;
                    }

                    result.point = parseInt(er.point);
                    result.rank = parseInt(er.rank);
                    // The entry is accepted only if the hash of code, random value and the
                    // constant string matches the one sent. A mismatch throws, so nothing is
                    // cached and the error dialog appears.
                    String hash = Network.makePlainHash(myCode + er.random + "<EVENT_HASH_SALT>");

                    if (hash.equals(er.hash) == false) {
                        throw new Exception("Hash error");
                    }
                    // Only the first matching entry is used.
                    break;
                }

                result.gotReward = false;
                // The cached result is what makes later clicks skip the network (see
                // existsResult); it is saved through requestSave.
                ro.userData.eventData.results.put(eventId, result);
                ro.dataHolders.saveDataManager.requestSave();

                Platform.runGameThread(ro, new Runnable() {
                    @Override
                    public void run() {
                        ro.game.waitLayer.isVisible = false;

                        final EventResultDialog dialog = new EventResultDialog(eventStatus);
                        final ModalLayer modal = new ModalLayer(250, dialog);
                        ro.game.dialogLayer.addChild(modal);
                    }
                });

            } catch (Exception e) {
                onFailure(-9999);
            }
        }

        /**
         * Null or empty gives 0. Any other non-number throws NumberFormatException, which
         * onSuccess turns into onFailure.
         */
        private int parseInt(String strNum) {
            return (strNum == null || strNum.isEmpty())? 0 : Integer.parseInt(strNum);
        }

        @Override
        public void onFailure(int status) {
            Platform.runGameThread(ro, new Runnable() {
                @Override
                public void run() {
                    ro.game.waitLayer.isVisible = false;
                    final NetworkErrorMessage dialog = new NetworkErrorMessage(ro);
                    dialog.show(ro);
                }
            });
        }

        public void connect() {
            final String url = LimitedEventNetwork.getRankMyUrl(ro.userData, eventId);
            connect(ro.contextHolder, url, false);
        }
    }

    /**
     * Shared first step of both chains: fetches the current, last and next event ids, checks their
     * hash and passes them to the subclass's nextAction.
     */
    abstract class Api9 extends HttpGetBinaryBase {
        private final RootObject ro;

        public Api9(RootObject ro) {
            this.ro = ro;
        }

        @Override
        public void onSuccess(byte[] data) {
            try {
                final EventCurrent eventCurrent = ro.dataHolders.limitedEventManager.getEventCurrent(data);

                // The hash covers the four fields in this exact order plus the constant string; a
                // reply whose hash differs is treated as a failure.
                final String hash = Network.makePlainHash(eventCurrent.current_event_id + eventCurrent.last_event_id + eventCurrent.next_event_id + eventCurrent.random + "<EVENT_HASH_SALT>");
                if (hash.equals(eventCurrent.hash) == false) {
                    throw new Exception("Hash error");
                }

                // nextAction runs inside the try, so any exception it throws also ends in
                // onFailure.
                nextAction(eventCurrent);

            } catch (Exception e) {
                onFailure(-9999);
            }
        }

        public abstract void nextAction(EventCurrent eventCurrent);

        @Override
        public void onFailure(int status) {
            // Runs on the game thread so the wait layer and the error dialog are changed from the
            // thread that draws them.
            Platform.runGameThread(ro, new Runnable() {
                @Override
                public void run() {
                    ro.game.waitLayer.isVisible = false;
                    final NetworkErrorMessage dialog = new NetworkErrorMessage(ro);
                    dialog.show(ro);
                }
            });
        }

        public void connect() {
            final String url = LimitedEventNetwork.getCurrentEventUrl(ro.userData);
            connect(ro.contextHolder, url, false);
        }
    }

}
