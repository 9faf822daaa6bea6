/* News and push detail pages (newcontent*.html): votes, replies and the comment thread link. */
function dingthread(a, count) {
    news.dingthreadOp(1);
    a.textContent = '上头条 ' + (parseInt(count, 10) + 1);
    a.className = 'up up-selected';
    lockVotes(a);
}

function burythread(a) {
    news.dingthreadOp(2);
    a.className = 'down down-selected';
    lockVotes(a);
}

function toComment(id, content) {
    news.replyOp(String(id));
    news.initPopupWindow_Comment(id, content);
}

function toCommentDetail(id, content, name) {
    news.jumptoNoticeActivity(id, content, name);
}
