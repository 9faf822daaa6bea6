/* Content and video detail pages (content*.html, vedio*.html): the vote links hold their count in
 * a span. */
function vote(a, type) {
    news.dingthreadOp(type);
    var count = a.getElementsByTagName('span')[0];
    count.textContent = parseInt(count.textContent, 10) + 1;
    a.className = 'selected';
    lockVotes(a);
}

function dingthread(a) {
    vote(a, 1);
}

function burythread(a) {
    vote(a, 2);
}

function toComment(id, content) {
    news.replyOp(String(id));
    news.initPopupWindow_Comment(id, content);
}
