package me.welretor.api.model.v2.services;

import java.util.List;

import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.model.Poll;
import me.welretor.model.SinglePollResponse;

/**
 * Polls of the event and the user's answers to them.
 */
public interface PollService {

    /**
     * Part of the interface so callers can configure any implementation without knowing its class.
     */
    void setServiceInfo(ServiceInfo serviceInfo);

    /**
     * The polls not tied to an item.
     */
    void getGlobalPolls(NetworkRequestCallBack<List<Poll>> networkRequestCallBack);

    void getPoll(String pollId, NetworkRequestCallBack<Poll> networkRequestCallBack);

    void answerPoll(String pollId, String optionId, NetworkRequestCallBack<SinglePollResponse> networkRequestCallBack);
}
