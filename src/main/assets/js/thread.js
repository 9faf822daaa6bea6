/* Topic pages (thread*.html): "很赞" (link id act-ding, called from its href, so without the link
 * as "this") adds the reader to the list of likers (id new_comment). */
function dingthread(a, nick) {
    news.dingthreadOp(1);
    var ding = document.getElementById('act-ding');
    ding.className = 'btn-ding selected';
    ding.href = 'javascript:void(0)';
    var p = document.createElement('p');
    p.textContent = nick + ' 觉得很赞';
    document.getElementById('new_comment').appendChild(p);
}

function toComment(id, content, name) {
    news.replyOp(String(id));
    news.initPopupWindow_Comment(id, content, name);
}
