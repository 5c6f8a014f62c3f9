/*
 * Performs the request selected by AppState.requestCode through the server connection or
 * SmsSender, with its parameters also read from AppState. After a 200 ms pause it dispatches on
 * the code. It then passes the result code to the RequestScreen callback, or passes any thrown
 * exception to handleException. cancel only sets a flag, which is checked before the request and
 * again before reporting, so a cancelled run stays silent, but a request already under way still
 * completes.
 */
package unnamed;

/**
 * Runs one request chosen by the request code in AppState and reports the result unless
 * cancelled.
 */
public final class RequestRunner implements Runnable {

    /**
     * Captured from AppState at construction, so a connection replaced in AppState later is not
     * used by this runner.
     */
    private ServerConnection server;
    private AppState state = AppState.getInstance();
    private RequestScreen callback;
    /**
     * volatile so that a cancel made from another thread is seen by run without locking.
     */
    private volatile boolean cancelled = false;

    public RequestRunner(RequestScreen callback) {
        this.callback = callback;
        this.server = this.state.server;
    }

    // Sends the request for the request code after a short delay and reports the result code
    public final void run() {
        try {
            // The pause lets a cancel issued right after starting stop the run before any request
            // is sent; an interrupt lands in the catch block.
            Thread.sleep(200);
            if (!this.cancelled) {
                // Request codes without a case report code 0.
                int resultCode = 0;
                switch (this.state.requestCode) {
                    // Codes 0 and 10 search from the start without a count; code 1 passes
                    // resultCount, and code 2 continues the search with it.
                    case 0:
                    case 10: {
                        resultCode = this.server.searchFromStart(this.state.currentRequest);
                        break;
                    }
                    case 1: {
                        resultCode = this.server.searchFromStart(this.state.currentRequest,
                                this.state.resultCount);
                        break;
                    }
                    case 2: {
                        resultCode = this.server.searchMore(this.state.currentRequest,
                                this.state.resultCount);
                        break;
                    }
                    case 3:
                    case 12: {
                        resultCode = this.server.planRoute(this.state.route);
                        break;
                    }
                    // Code 4 sends the selected favourite and code 5 the current item; both send
                    // the coordinates and name as the point and messageText as the message.
                    case 4: {
                        Favorite listItem = this.state.selectedFavorite;
                        // When sendBySms is set, the item goes through SmsSender instead of the
                        // server connection.
                        if (this.state.sendBySms) {
                            resultCode = SmsSender.getInstance().sendPlaceText(listItem.name, listItem.details,
                                    this.state.messageText);
                            break;
                        }
                        resultCode = this.server.emailPoint(listItem.x, listItem.y, listItem.name,
                                this.state.recipient, this.state.messageText);
                        break;
                    }
                    case 5: {
                        BaseItem item = this.state.currentItem;
                        if (this.state.sendBySms) {
                            resultCode = SmsSender.getInstance().sendPlaceText(item.getText(), item.getDetail(),
                                    this.state.messageText);
                            break;
                        }
                        resultCode = this.server.emailPoint(item.lat, item.lon, item.getText(),
                                this.state.recipient, this.state.messageText);
                        break;
                    }
                    case 6: {
                        resultCode = this.server.emailRoute(this.state.route, this.state.recipient,
                                this.state.messageText);
                        break;
                    }
                    case 7: {
                        resultCode = this.server.activate(this.state.url, this.state.host);
                        break;
                    }
                    case 9: {
                        // This assumes the current item is a PoiEntry; any other item makes the
                        // cast throw into handleException.
                        resultCode = this.server.fetchPlaceInfo((PoiEntry) this.state.currentItem);
                        break;
                    }
                    case 13: {
                        resultCode = SmsSender.getInstance().sendPortalRequest();
                        break;
                    }
                    case 15: {
                        Favorite listItem = this.state.selectedFavorite;
                        // The coded message takes two numbers and six strings: the name twice, the
                        // details, two empty strings and the message text.
                        int[] numbers = new int[]{listItem.x, listItem.y};
                        String[] s1 = new String[]{listItem.name, listItem.name, listItem.details, "", "",
                                this.state.messageText};
                        SmsSender smsSender = SmsSender.getInstance();

                        resultCode = smsSender.sendCodedMessage(numbers, s1, 'F');
                        break;
                    }
                    case 16: {
                        Place lastPoint = this.state.pointToSend;

                        int[] numbers = new int[]{lastPoint.getLatitude(), lastPoint.getLongitude()};
                        String[] s1 = new String[]{lastPoint.getName(), this.state.messageText};
                        SmsSender smsSender1 = SmsSender.getInstance();

                        // Code 16 sends the point as a shorter coded message with only its name
                        // and the message text, under a different tag character.
                        resultCode = smsSender1.sendCodedMessage(numbers, s1, 'D');
                        break;
                    }
                    case 17: {
                        Place lastPoint1 = this.state.pointToSend;
                        resultCode = this.server.emailPoint(lastPoint1.getLatitude(), lastPoint1.getLongitude(),
                                lastPoint1.getName(),
                                this.state.recipient, this.state.messageText);
                        break;
                    }
                }
                // Checked again because a cancel can arrive while the request blocks; the result
                // is then dropped.
                if (!this.cancelled) {
                    callback.handleCode(resultCode);
                }
            }
        }
        catch (Exception e) {
            // The catch also covers null fields in AppState, a failed cast in code 9 and an
            // interrupted sleep; none of these is reported after a cancel.
            if (!this.cancelled) {
                callback.handleException(e);
            }
        }
    }

    /**
     * Does not interrupt the thread or stop a request in progress; it only prevents the report.
     */
    public final void cancel() {
        this.cancelled = true;
    }
}
