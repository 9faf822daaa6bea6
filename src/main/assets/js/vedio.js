/* Video detail pages (vedio*.html): the body's video plays the first of the bridge's addresses;
 * the others follow as further sources, tried in turn when one cannot be played. This listener is
 * added after common.js set window.onload, so it runs after initPage has filled the body. */
window.addEventListener('load', function () {
    var video = document.getElementById('videoplay');
    var urls = news.getVideoUrls().split(',');
    for (var i = 1; i < urls.length; i++) {
        var source = document.createElement('source');
        source.src = urls[i];
        source.type = 'video/mp4';
        video.appendChild(source);
    }
});
