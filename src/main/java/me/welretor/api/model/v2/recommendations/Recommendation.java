package me.welretor.api.model.v2.recommendations;

/**
 * A user recommended to follow, with the algorithm that picked them.
 */
public class Recommendation {

    private String id;
    /**
     * The number of the algorithm that picked the user, as the server sends it.
     */
    private int algorithmId;

    /**
     * The recommended user's id.
     */
    public String getId() {
        return id;
    }

    public int getAlgorithmId() {
        return algorithmId;
    }
}
