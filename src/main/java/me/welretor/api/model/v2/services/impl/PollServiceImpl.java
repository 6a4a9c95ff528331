/*
 * Implements the poll calls over BaseService: listing the global polls, fetching one poll by id,
 * and posting a chosen option as a response. Every URL starts from POLLS_URL, with a slash and the
 * encoded poll id for single-poll calls.
 */
package me.welretor.api.model.v2.services.impl;

import com.google.gson.JsonObject;

import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.model.v2.services.PollService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.model.Poll;
import me.welretor.model.SinglePollResponse;

public class PollServiceImpl extends BaseService implements PollService {

    /**
     * "polls/&lt;id&gt;" is also the key under which the server's back-off for a poll is kept.
     */
    protected static final String POLLS_URL = "polls";

    @Override
    public void getGlobalPolls(NetworkRequestCallBack<List<Poll>> networkRequestCallBack) {
        // listOf(Poll.class) is passed so the parser targets a list of polls rather than a single
        // object.
        execute(GET, createApiV2Url(POLLS_URL), null, this.<List<Poll>>createParser(listOf(Poll.class)),
                networkRequestCallBack);
    }

    @Override
    public void getPoll(String pollId, NetworkRequestCallBack<Poll> networkRequestCallBack) {
        execute(GET, createApiV2Url(POLLS_URL + "/" + encode(pollId)), null, createParser(Poll.class),
                networkRequestCallBack);
    }

    /**
     * Sends {"OptionId": ...}; the answer is the poll with its new counts.
     */
    @Override
    public void answerPoll(String pollId, String optionId, NetworkRequestCallBack<SinglePollResponse> networkRequestCallBack) {
        JsonObject body = new JsonObject();
        body.addProperty("OptionId", optionId);
        // Posts to "polls/<encoded id>/responses". The option id travels in the body, not the
        // path.
        execute(POST, createApiV2Url(POLLS_URL + "/" + encode(pollId) + "/responses"), body.toString(),
                createParser(SinglePollResponse.class), networkRequestCallBack);
    }
}
