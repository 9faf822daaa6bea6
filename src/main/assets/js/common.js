/* Shared script of the detail pages. The app's bridge object is "news"; the app calls
 * loadCssFile, hotisShow, updateReply, checkMoreButton, maodian, setAddImgShowAndImgContent,
 * updateProgress, addCommentToNew and addCommentToComment; the generated HTML calls dingComment,
 * toSearch and toRelative. The page kind's own script adds dingthread, toComment and the rest. */
var FONT_SIZES = {1: '20px', 2: '17px', 3: '15px'};

function fill(id, html) {
    var e = document.getElementById(id);
    if (e) {
        e.innerHTML = html;
    }
}

function initPage() {
    fill('title_pre', news.getTitlePre());
    document.getElementById('title').textContent = news.getTitle();
    if (document.getElementById('source')) {
        fill('source', news.getSource());
        fill('time', news.getTime());
    }
    var content = document.getElementById('content');
    content.innerHTML = news.getBody();
    content.style.fontSize = FONT_SIZES[news.getTextSize()] || FONT_SIZES[2];
    if (document.getElementById('votes')) {
        fill('votes', news.getVotes());
    }
    fill('relation', news.getRelation());
    /* A related row's title link opens it through toRelative; a tap on its pictures through toLink. */
    var rows = document.querySelectorAll('#relation section');
    for (var r = 0; r < rows.length; r++) {
        var pics = rows[r].getElementsByTagName('img');
        for (var p = 0; p < pics.length; p++) {
            pics[p].onclick = (function (n) {
                return function (e) {
                    e.preventDefault();
                    news.toLink(n);
                };
            })(r);
        }
    }
    fill('hot_comment', news.getHotReply());
    var imgs = document.querySelectorAll('img[id^=largepic]');
    for (var i = 0; i < imgs.length; i++) {
        imgs[i].onclick = (function (n) {
            return function () {
                if (this.loaded) {
                    news.toTopic(n);
                } else {
                    news.reloadImg(n);
                }
            };
        })(parseInt(imgs[i].id.substring(8), 10));
    }
    if (imgs.length > 0) {
        news.requestImgLoading(0, imgs.length - 1);
    }
    news.getData_Reply();
}

window.onload = initPage;

/* The bridge loads the next comments when the scroll has reached the bottom. */
window.onscroll = function () {
    news.checkandopcomment();
};

/* Day and night sheets differ only by a _night or _dark suffix: the matching link is swapped. */
function loadCssFile(href) {
    var key = href.replace(/(_night|_dark)?\.css$/, '');
    var links = document.getElementsByTagName('link');
    for (var i = 0; i < links.length; i++) {
        if (links[i].getAttribute('href').replace(/(_night|_dark)?\.css$/, '') == key) {
            links[i].setAttribute('href', href);
            return;
        }
    }
    var link = document.createElement('link');
    link.rel = 'stylesheet';
    link.href = href;
    document.head.appendChild(link);
}

function hotisShow(show) {
    document.getElementById('hot_block').style.display = show ? 'block' : 'none';
}

function updateReply() {
    fill('reply_list', news.getNewReply());
}

function checkMoreButton() {
    var more = document.getElementById('more');
    if (news.hasNext() == 2) {
        more.textContent = '没有更多评论了';
        more.onclick = null;
    } else {
        more.textContent = '加载更多评论';
        more.onclick = function () { news.getData_Reply(); };
    }
}

function maodian(id) {
    var e = document.getElementById(id);
    if (e) {
        e.scrollIntoView();
    }
}

function setAddImgShowAndImgContent(pos, src) {
    var img = document.getElementById('largepic' + pos);
    if (img) {
        img.src = src;
        img.style.opacity = 1;
        img.loaded = true;
    }
}

function updateProgress(pos, percent) {
    var img = document.getElementById('largepic' + pos);
    if (img) {
        img.style.opacity = 0.3 + 0.7 * parseInt(percent, 10) / 100;
    }
}

function commentNode(nick, text, icon) {
    var node = document.createElement('section');
    node.className = 'new-comment';
    if (icon && icon != 'null') {
        var img = document.createElement('img');
        img.src = icon;
        node.appendChild(img);
    }
    var name = document.createElement('div');
    name.textContent = nick;
    var p = document.createElement('p');
    p.textContent = text;
    node.appendChild(name);
    node.appendChild(p);
    return node;
}

function addCommentToNew(nick, text, icon) {
    var list = document.getElementById('reply_list');
    list.insertBefore(commentNode(nick, text, icon), list.firstChild);
}

/* A reply goes under its comment where the page shows reply threads, else on top of the list. */
function addCommentToComment(cid, nick, text, icon, rname) {
    var node = commentNode(nick, rname ? '回复 ' + rname + '：' + text : text, icon);
    var comment = document.getElementById('replyreply' + cid);
    if (comment) {
        comment.appendChild(node);
    } else {
        var list = document.getElementById('reply_list');
        list.insertBefore(node, list.firstChild);
    }
}

function dingComment(a, id) {
    news.dingOp(id);
    a.textContent = parseInt(a.textContent, 10) + 1;
    a.className += ' selected';
    a.removeAttribute('onclick');
}

function toSearch(word) {
    news.toSearchResult(word);
}

function toRelative(i) {
    news.toRelative(i);
}

/* Ends voting on the article: no link of the vote box reacts any more. */
function lockVotes(a) {
    var links = a.parentNode.getElementsByTagName('a');
    for (var i = 0; i < links.length; i++) {
        links[i].removeAttribute('onclick');
    }
}
