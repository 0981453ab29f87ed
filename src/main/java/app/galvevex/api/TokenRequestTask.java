package app.galvevex.api;

/**
 * Gets a request token for the client on its own thread, keeps it in client.token and then tells
 * the client's callback on the main thread. A failure is only printed.
 */
public final class TokenRequestTask implements Runnable {
    public final GalveVexClient client;

    public TokenRequestTask(GalveVexClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        try {
            client.provider.retrieveRequestToken(client.consumer, client.callbackUrl);
            client.token = client.consumer.getToken();
            client.handler.post(client.callback::onComplete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
