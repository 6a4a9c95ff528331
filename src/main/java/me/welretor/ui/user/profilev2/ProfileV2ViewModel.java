package me.welretor.ui.user.profilev2;

import java.io.Serializable;
import java.util.ArrayList;

import me.welretor.model.Badge;
import me.welretor.model.User;
import me.welretor.model.UserGroup;

/**
 * Everything the profile tabs show about one user. It travels in fragment arguments, so all of it
 * is serializable; the lists are never null.
 */
public class ProfileV2ViewModel implements Serializable {

    public String userId;
    public User user;
    public ArrayList<Badge> allBadges = new ArrayList<>();
    public ArrayList<Badge> acquiredBadges = new ArrayList<>();
    public ArrayList<UserGroup> userGroupList = new ArrayList<>();
    public ArrayList<User> following = new ArrayList<>();
    public ArrayList<User> followers = new ArrayList<>();

    public ProfileV2ViewModel(String userId, User user) {
        this.userId = userId;
        this.user = user;
    }
}
