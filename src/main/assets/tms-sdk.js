<script>
/* Popup page helper: a touched link in the push popup is recorded through window.tms (TmsJsInterface). */
(function () {
    if (!window.tms || !window.tms.isReplaceLink()) return;
    var links = document.getElementsByTagName('a');
    for (var i = 0; i < links.length; i++) {
        links[i].addEventListener('click', function () {
            window.tms.addRichClick(this.getAttribute('data-msg-id') || '', this.getAttribute('data-link-seq') || '',
                    this.href, this.getAttribute('data-msg-push-type') || '');
        });
    }
})();
</script>
