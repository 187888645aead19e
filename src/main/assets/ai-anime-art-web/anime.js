// Shared by the generator pages. The app calls feedText, goBack and reloadPage; the page asks the
// app for things with "app://" links and window.AndroidBridge.
function go(link) { location.href = link; }
function feedText(text) { var prompt = document.getElementById('prompt'); if (prompt) prompt.value = text; }
function reloadPage() {
    var picture = document.getElementById('picture');
    picture.src = 'anime-aiart-images/image-gen-bg.png?' + Date.now();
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
