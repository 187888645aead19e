// Shared by the generator pages. The app calls feedText, goBack and reloadPage; the page asks the
// app for things with "app://" links and window.AndroidBridge.
function go(link) { location.href = link; }
function feedText(text) { var prompt = document.getElementById('prompt'); if (prompt) prompt.value = text; }
// The image service: the app's backend (the same host and port as its other backend settings),
// which draws a picture for each prompt.
var IMAGES_URL = 'http://127.0.0.1:8765/images/';
function reloadPage() {
    var picture = document.getElementById('picture');
    var prompt = document.getElementById('prompt');
    picture.src = IMAGES_URL + encodeURIComponent(prompt ? prompt.value : '') + '.png';
    picture.style.display = 'block';
    go('app://generated');
}
function goBack() { go('app://exit'); }
function favorite() {
    var picture = document.getElementById('picture');
    var canvas = document.createElement('canvas');
    canvas.width = picture.naturalWidth; canvas.height = picture.naturalHeight;
    canvas.getContext('2d').drawImage(picture, 0, 0);
    AndroidBridge.onAction('fav', canvas.toDataURL('image/png'));
}
