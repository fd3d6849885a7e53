package jp.gartador.hayataro.model;

/**
 * The user's account; its id is "" while the user is not registered.
 */
public class Account {

    private final String id;

    public Account(String id) {
        // The id is kept as given; nothing here checks it for null.
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
